package gttv.views.show.service.object;

/**
 * The adapter position a view was bound for, kept as its tag.
 */
public class PositionTag
{
    public int position;
}
