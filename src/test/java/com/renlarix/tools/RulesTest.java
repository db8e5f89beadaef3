package com.renlarix.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renlarix.tools.bean.AnchorState;
import com.renlarix.tools.bean.Appoint_bean;
import com.renlarix.tools.bean.DanmuBean;
import com.renlarix.tools.bean.UserInfoBean;
import com.renlarix.tools.parse.ParseAnchorState;
import com.renlarix.tools.parse.ParseAppoint;
import com.renlarix.tools.parse.ParseDanmu;
import com.renlarix.tools.parse.ParseImagePath;
import com.renlarix.tools.parse.ParseKey;
import com.renlarix.tools.parse.ParseUser;
import com.renlarix.tools.utils.CheckNumber;
import com.renlarix.tools.utils.HttpUtils;
import com.renlarix.tools.utils.ModifyTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the reply parsers, the time conversions and the number check. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final String ROW = "{\"status\":\"3\",\"romid\":\"%s\",\"userid\":\"7\",\"romname\":\"r\",\"startime\":\"1\","
            + "\"duration\":\"90\",\"romimg\":\"i\",\"addtime\":\"2\",\"livestartime\":\"0\",\"money\":\"0\",\"vurl\":\"\","
            + "\"zan\":\"5\",\"direction\":\"0\",\"romclass\":\"展览\",\"startime_str\":\"请开始直播\"%s}";

    @Test
    public void danmuRepliesHaveCommentsWhenTheyCarryAList() {
        DanmuBean counts = ParseDanmu.getDanmuContent("{\"content\":{\"zan\":\"3\",\"textnum\":\"0\",\"online\":\"9\",\"userstatus\":\"2\"}}");
        assertEquals(Arrays.asList("3", "0", "9", "2"),
                Arrays.asList(counts.getZan(), counts.getTextnum(), counts.getOnline(), counts.getUserstatus()));
        assertNull(counts.getList());
        String comments = "{\"content\":{\"zan\":\"3\",\"textnum\":\"2\",\"online\":\"9\",\"userstatus\":\"2\","
                + "\"textlist\":[{\"text\":\"主播好\"},{\"text\":\"字写得真好看\"}]}}";
        assertEquals(Arrays.asList("主播好", "字写得真好看"), ParseDanmu.getDanmuContent(comments).getList());
        String longCounts = comments.replace("\"textlist\"", "\"texts\"");
        assertEquals("2", ParseDanmu.getDanmuContent(longCounts).getTextnum());
        assertNull(ParseDanmu.getDanmuContent(longCounts).getList());
        String shortComment = "{\"content\":{\"zan\":\"1\",\"textnum\":\"1\",\"online\":\"1\",\"userstatus\":\"2\",\"textlist\":[{\"text\":\"好\"}]}}";
        assertEquals(Arrays.asList("好"), ParseDanmu.getDanmuContent(shortComment).getList());
        assertNull(ParseDanmu.getDanmuContent("{\"error\":\"error_key\"}"));
    }

    @Test
    public void appointmentListStopsAtABadRowAndDetailNeedsIsdel() {
        String good = String.format(ROW, "1", "");
        String bad = String.format(ROW, "2", "").replace("\"romclass\":\"展览\",", "");
        List<Appoint_bean> list = ParseAppoint.parseLiveInfo("{\"content\":[" + good + "," + bad + "," + good + "]}");
        assertEquals(1, list.size());
        assertEquals("展览", list.get(0).getRomclass());
        assertEquals("3", list.get(0).getStatus());
        assertEquals(0, ParseAppoint.parseLiveInfo("{\"error\":\"error_key\"}").size());
        assertNull(ParseAppoint.parseDetailAppoint("{\"content\":" + good + "}"));
        Appoint_bean detail = ParseAppoint.parseDetailAppoint("{\"content\":" + String.format(ROW, "4", ",\"isdel\":\"0\"") + "}");
        assertEquals(Arrays.asList("4", "1", "90", "2"),
                Arrays.asList(detail.getRomid(), detail.getStartime(), detail.getDuration(), detail.getAddtime()));
    }

    @Test
    public void keyUserAnchorAndImageRepliesAndTheirFailures() {
        assertEquals("k1", ParseKey.parseSecretKey("{\"content\":{\"key\":\"k1\"}}"));
        assertNull(ParseKey.parseSecretKey(null));
        assertNull(ParseKey.parseSecretKey("{\"error\":\"error_key\"}"));

        UserInfoBean user = ParseUser.parseUserInfo("{\"content\":{\"userid\":\"7\",\"usertoken\":\"t\",\"username\":\"n\","
                + "\"userphone\":\"p\",\"userheadimg\":\"h\",\"addtime\":\"a\",\"usersex\":\"s\",\"usersign\":\"g\"}}");
        assertEquals(Arrays.asList("7", "t", "n", "p", "h", "a", "s", "g"), Arrays.asList(user.getUserid(), user.getUsertoken(),
                user.getUsername(), user.getUserphone(), user.getUserheadimg(), user.getAddtime(), user.getUsersex(), user.getUsersign()));
        assertNull(ParseUser.parseUserInfo("{\"content\":{\"userid\":\"7\"}}"));

        AnchorState state = ParseAnchorState.parseAnchorState("{\"content\":{\"userid\":\"7\",\"checkstatus\":\"0\",\"checkremark\":\"模糊\"}}");
        assertEquals(Arrays.asList("7", "0", "模糊"), Arrays.asList(state.getUserid(), state.getCheckstatus(), state.getCheckremark()));
        assertNull(ParseAnchorState.parseAnchorState("{\"error\":\"您还没有申请主播\"}"));

        assertEquals("http://x/1.png", ParseImagePath.parseImagePath("{\"content\":{\"img\":\"http://x/1.png\"}}"));
        assertEquals("", ParseImagePath.parseImagePath("not json"));
    }

    @Test
    public void timeConversionsAndComparison() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals("1970/01/02", ModifyTime.getDateToString(86400));
            String stamp = ModifyTime.dataOne("2018-03-05 09:07:00");
            assertEquals("1520212020", stamp);
            assertEquals(stamp, ModifyTime.data("2018年03月05日09时07分00秒"));
            assertEquals("2018-03-05 09:07", ModifyTime.timedate(stamp));
            assertEquals("03月05日 09:07", ModifyTime.times(stamp));
            assertNull(ModifyTime.dataOne("2018/03/05"));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertArrayEquals(new int[]{2, 5}, ModifyTime.getPlayTime("125"));
        assertArrayEquals(new int[]{1, 0}, ModifyTime.getPlayTime("60"));
        assertTrue(ModifyTime.compareTimeStamp("100", "101"));
        assertFalse(ModifyTime.compareTimeStamp("100", "100"));
        assertFalse(ModifyTime.compareTimeStamp("100", "99"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapTextKeepsThePngBytes() {
        byte[] png = HttpUtils.Bitmap2Bytes(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)).getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(CheckNumber.isMobileNO("13912345678"));
        assertFalse(CheckNumber.isMobileNO("1391234567"));
        assertFalse(CheckNumber.isMobileNO("23912345678"));
        assertFalse(CheckNumber.isMobileNO("1391234567a"));
        assertFalse(CheckNumber.isMobileNO(null));
    }
}
