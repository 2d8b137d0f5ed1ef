package gttv.views.show;

/**
 * Attribute sets of the app's own views. Each array lists its attributes in the order their
 * indices are read, which is also the order of their resource ids.
 */
public final class Attrs {

    public static final class styleable {
        // 0 animator, 1 animator_reverse, 2 drawable, 3 drawable_unselected, 4 gravity, 5 height,
        // 6 margin, 7 orientation, 8 width
        public static final int[] CircleIndicator = {
                R.attr.ci_animator, R.attr.ci_animator_reverse, R.attr.ci_drawable,
                R.attr.ci_drawable_unselected, R.attr.ci_gravity, R.attr.ci_height,
                R.attr.ci_margin, R.attr.ci_orientation, R.attr.ci_width
        };
    }
}
