/*
 * Checks how the service object models read server JSON in its different shapes, which key wins
 * when two forms are given, and what defaults fill in missing parts. A ContentObj and a NoteObj
 * are also written to an Android Parcel and read back through their CREATORs. The JSON is written
 * in the lenient form org.json accepts, with unquoted keys and single-quoted strings.
 */
package gttv.views.show.service.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies working Parcel and org.json implementations on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectJsonTest {

    @Test
    public void contentReadsNestedMenuWithTopLevelParent() throws Exception {
        // Nested form: the menu object's name becomes menuName, while parentMenuId sits at the top
        // level and is copied into menu.
        ContentObj content = new ContentObj(new JSONObject("{contentId:7,streamingId:70,name:'新聞台',favourite:'Y',"
                + "parentMenuId:1,menu:{menuId:11,name:'新聞',layout:3},"
                + "contentChatroom:{wsUrl:'ws://h/chat',subscribe:'/topic/7',send:'/app/7'},"
                + "contentSeriesChildContents:[{childContentId:71,childStreamingId:701}]}"));
        assertEquals(7, content.contentId);
        assertTrue(content.isFavourite());
        assertEquals(1, content.menu.parentMenuId);
        assertEquals(11, content.menu.menuId);
        assertEquals("新聞", content.menu.menuName);
        assertEquals(3, content.menu.layout);
        // The nested form carries no parent menu name, so it is empty, not null.
        assertEquals("", content.menu.parentMenuName);
        assertEquals("/topic/7", content.chatroom.subscribe);
        assertEquals(71, content.seriesChildren.get(0).childContentId);
    }

    @Test
    public void contentReadsFlatMenuAndSellTimesOnlyForConcerts() throws Exception {
        // Flat form: the menu fields are top-level keys; startSellTime is given but dropped
        // because this content isn't a concert.
        ContentObj plain = new ContentObj(new JSONObject("{contentId:8,menuId:21,menuName:'電影',parentMenuId:2,"
                + "parentMenuName:'隨選館',startSellTime:'2026-01-01 00:00:00'}"));
        assertEquals(21, plain.menu.menuId);
        assertEquals(2, plain.menu.parentMenuId);
        assertEquals("隨選館", plain.menu.parentMenuName);
        assertNull(plain.menu.startSellTime);
        assertNull(plain.chatroom);
        // A missing favourite counts as not favourite.
        assertFalse(plain.isFavourite());

        // With concert true, the sell times are kept on menu.
        ContentObj concert = new ContentObj(new JSONObject("{contentId:9,menuId:31,concert:true,"
                + "startSellTime:'2026-01-01 00:00:00',endSellTime:'2026-02-01 00:00:00'}"));
        assertTrue(concert.isConcert());
        assertEquals("2026-02-01 00:00:00", concert.menu.endSellTime);
    }

    @Test
    public void contentSurvivesParcel() throws Exception {
        ContentObj content = new ContentObj(new JSONObject("{contentId:7,streamingId:70,name:'a',parentMenuId:1,"
                + "menu:{menuId:11,name:'m'},contentSeriesChildContents:[{childContentId:71,childStreamingId:701}]}"));
        Parcel parcel = Parcel.obtain();
        content.writeToParcel(parcel, 0);
        // Rewinds to the start, or createFromParcel would read from the end of what was written.
        parcel.setDataPosition(0);
        ContentObj copy = ContentObj.CREATOR.createFromParcel(parcel);
        assertEquals(70, copy.streamingId);
        assertEquals(11, copy.menu.menuId);
        // Fields copied into menu and the series children come back too, not only the top-level
        // ones.
        assertEquals(1, copy.menu.parentMenuId);
        assertEquals(701, copy.seriesChildren.get(0).childStreamingId);
    }

    @Test
    public void programTakesEitherTimePair() throws Exception {
        // Guide form: an empty programName doesn't replace name, the times come from startDateTime
        // and endDateTime, and reservation "Y" means booked.
        ProgramObj guide = new ProgramObj(new JSONObject("{programId:5,name:'晚間新聞',programName:'',reservation:'Y',"
                + "startDateTime:'19:00',endDateTime:'20:00'}"));
        assertEquals("晚間新聞", guide.name);
        assertEquals("19:00", guide.startTime);
        assertEquals("20:00", guide.endTime);
        assertTrue(guide.isReserved());

        // Search form: a non-empty programName replaces name, and the times are cut to HH:mm, so
        // "2026-12-16 12:00" gives "12:00".
        ProgramObj search = new ProgramObj(new JSONObject("{programId:6,name:'x',programName:'午間新聞',"
                + "programBeginTime:'2026-12-16 12:00',programEndTime:'2026-12-16 13:00'}"));
        assertEquals("午間新聞", search.name);
        assertEquals("12:00", search.startTime);
        assertEquals("13:00", search.endTime);
        assertFalse(search.isReserved());
    }

    @Test
    public void optionalPartsMissingFromTheJsonKeepTheirDefaults() throws Exception {
        // A null menu falls back to the flat keys; a tag's colour gets "#" put in front, and a tag
        // without one gets #000000.
        ContentObj content = new ContentObj(new JSONObject("{contentId:7,menu:null,menuId:11,parentMenuId:1,"
                + "tags:[{tagName:'新片',tagBackgroundColor:'ff0000'},{tagName:'熱門'}]}"));
        assertEquals(11, content.menu.menuId);
        assertEquals("#ff0000", content.tags.get(0).backgroundColor);
        assertEquals("#000000", content.tags.get(1).backgroundColor);

        // With only a begin time, the end stays empty and the short value "12:00" is kept as it
        // is.
        ProgramObj program = new ProgramObj(new JSONObject("{programId:6,programName:'午間新聞',programBeginTime:'12:00'}"));
        assertEquals("12:00", program.startTime);
        assertEquals("", program.endTime);

        // Missing arrays give empty lists, not null.
        assertTrue(new AdLayoutObj(new JSONObject("{adLayoutType:1,firstLayerAdTitle:'首頁廣告'}")).adLayoutDetails.isEmpty());
        assertTrue(new FirstLayerObj(new JSONObject("{firstLayerTitle:'帳號問題'}")).secondLayers.isEmpty());
    }

    @Test
    public void menuReadsNameAndLayout() throws Exception {
        MenuObj menu = new MenuObj(new JSONObject("{menuId:3,type:1,layout:4,name:'5G專區',description:'d'}"));
        assertEquals(3, menu.menuId);
        assertEquals(4, menu.layout);
        assertEquals("5G專區", menu.menuName);
        // A MenuObj read on its own has an empty startSellTime, whereas a non-concert ContentObj's
        // menu leaves it null.
        assertEquals("", menu.startSellTime);
    }

    @Test
    public void noteReadsRedirectionAndSurvivesParcel() throws Exception {
        // type arrives as a string, and the redirection ids come from keys prefixed with
        // noteRedirection.
        NoteObj note = new NoteObj(new JSONObject("{type:'1',name:'公告',description:'內容',imageUrl:'http://h/i.png',"
                + "noteRedirectionContentId:7,noteRedirectionMenuId:11,noteRedirectionPageType:2}"));
        assertEquals(7, note.redirectionContentId);
        assertEquals(11, note.redirectionMenuId);
        assertEquals(2, note.redirectionPageType);
        Parcel parcel = Parcel.obtain();
        note.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NoteObj copy = NoteObj.CREATOR.createFromParcel(parcel);
        assertEquals("公告", copy.name);
        assertEquals(11, copy.redirectionMenuId);
    }
}
