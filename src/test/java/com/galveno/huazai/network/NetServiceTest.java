/*
 * Runs NetService, SQLhelper and MessageRepository against a local BackEndServer, whose base URL
 * is stored before each test. Requests finish on background threads and deliver to callbacks and
 * shared preferences. The private await therefore keeps idling the main looper until the expected
 * result appears. Each test sets its own device serial before its calls, and post stores data on
 * the server the way the back end's other clients would. The failure test points NetService at a
 * wrong path and a closed port through a system property, then starts the back end again.
 */
package com.galveno.huazai.network;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galveno.huazai.BuildConfig;
import com.galveno.huazai.activity.BaseActivity;
import com.galveno.huazai.bean.AppUpdateInfo;
import com.galveno.huazai.bean.MessageListResult;
import com.galveno.huazai.bean.RewardRecordResult;
import com.galveno.huazai.bean.UserInfoResult;
import com.galveno.huazai.data.MessageRepository;
import com.galveno.huazai.network.callback.MessageListCallback;
import com.galveno.huazai.utils.SQLhelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetServiceTest {
    private String base;
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackEnd() throws Exception {
        base = BackEndServer.start();
    }

    @Test
    public void loginCreatesTheUserAndStorageDataFillsUserAndClockData() {
        ShadowBuild.setSerial("net-login");
        new NetService().userLogin("小明");
        new SQLhelper().storageData(context);

        SharedPreferences user = context.getSharedPreferences("userData", MODE_PRIVATE);
        SharedPreferences clock = context.getSharedPreferences("clockData", MODE_PRIVATE);
        // Both preference files are filled asynchronously, so the test waits until each holds a
        // key checked below.
        await(() -> user.contains("NickName") && clock.contains("MonthData"));
        assertEquals("小明", user.getString("NickName", null));
        assertEquals(1, user.getInt("CulLevel", 0));
        assertEquals(50, user.getInt("CurNeedReward", 0));
        assertTrue(user.getString("Account", "").matches("\\d{6}"));
        // The month list has one flag per day of the current month, and day d's clock-in sits at
        // index d − 1.
        List<Boolean> month = new SQLhelper().transferStringToBooleanList(clock.getString("MonthData", null));
        assertEquals(LocalDate.now().lengthOfMonth(), month.size());
        assertTrue(month.get(LocalDate.now().getDayOfMonth() - 1));
        assertEquals(1, clock.getInt("ClockInDays", 0));
        assertEquals(1, clock.getInt("ClockInContinueDays", 0));
    }

    /** Opens BaseActivity's shared timing state to the test. */
    public static class UsageProbe extends BaseActivity {
        static void appOpened(String app, long millisAgo) {
            openApp = app;
            // Formats the start time with BaseActivity's own df, millisAgo before now; 75,000 ms
            // below.
            startTime = df.format(new Date(System.currentTimeMillis() - millisAgo));
        }
    }

    @Test
    public void appUsageAndOtherPointsReachTheBackEndAndRaiseTheLevel() {
        ShadowBuild.setSerial("net-points");
        NetService service = new NetService();
        service.userLogin("小红");
        UsageProbe.appOpened("学中文", 75_000);
        // BaseActivity is set up only after the opened app and start time are recorded, so it sees
        // them.
        Robolectric.buildActivity(BaseActivity.class).setup();
        RewardRecordResult[] record = new RewardRecordResult[1];
        service.saveRecordInfo(r -> {
            // The record callback must run on the main looper.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            record[0] = r;
        }, 45, "所有应用", "本次学习时长：0Hours 1Minutes 15Seconds 0ms");
        UserInfoResult[] info = new UserInfoResult[1];
        service.getUserinfo(i -> info[0] = i);

        await(() -> info[0] != null);
        assertEquals(0, record[0].getErrCode());
        assertEquals(2, info[0].getCurLevel());
        assertEquals(0, info[0].getCurReward());
        // With the usage and the 45 points added, the user ends at level 2 with 0 reward and 110
        // needed for the next level.
        assertEquals(110, info[0].getCurNeedReward());
    }

    @Test
    public void messageListArrivesAndReadMarkIsStored() throws Exception {
        ShadowBuild.setSerial("net-messages");
        // replaceAll keeps only the digits after "data": in the reply, so {"code":0,"data":17}
        // becomes 17; a reply without that field makes parseLong throw.
        long id = Long.parseLong(post("admin/work/message/add", "{\"workTitle\":\"学生1试阅读\",\"score\":9,"
                + "\"list\":[{\"subjectTitle\":\"<p>题目</p>\",\"analysis\":\"<p>解析</p>\",\"answer\":\"A,B\"}]}")
                .replaceAll(".*\"data\":(\\d+).*", "$1"));
        List<List<MessageListResult.Work>> lists = new ArrayList<>();
        // Each delivered list is appended, so the list size counts completed requests.
        MessageListCallback callback = lists::add;
        MessageRepository repository = MessageRepository.getInstance();
        repository.addCallback(callback);
        try {
            repository.requestMessageList();
            await(() -> lists.size() == 1);
            assertEquals(Boolean.FALSE, work(repository.mWorkList, id).getRead());
            assertEquals("学生1试阅读", work(repository.mWorkList, id).getWorkTitle());
            // the list with its subjects goes between screens as a Serializable extra
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(lists.get(0));

            new NetService().setMessageRead(id + "", true);
            repository.requestMessageList();
            await(() -> lists.size() == 2);
            assertEquals(Boolean.TRUE, work(repository.mWorkList, id).getRead());
        } finally {
            // The repository is a shared instance, so the callback is removed even when an
            // assertion fails.
            repository.removeCallback(callback);
        }
    }

    @Test
    public void updateCheckHandsOnTheNewerVersion() throws Exception {
        // Publishes version 1.0.9 so the update check finds a version other than the app's own.
        post("config/qidong/1.0.9", "PK apk bytes");
        try {
            AppUpdateInfo[] info = new AppUpdateInfo[1];
            new NetService().getUpdateIn(i -> info[0] = i);
            await(() -> info[0] != null);
            assertEquals("1.0.9", info[0].getResponse().getVersions());
            assertNotEquals(BuildConfig.VERSION_NAME, info[0].getResponse().getVersions());
            assertTrue(info[0].getResponse().getWgtUrl().startsWith(base));
        } finally {
            // other tests in this JVM expect no update
            post("config/qidong/" + BuildConfig.VERSION_NAME, "PK apk bytes");
        }
    }

    @Test
    public void wrongOrUnreachableBackEndTakesTheFailurePaths() throws Exception {
        ShadowBuild.setSerial("net-failure");
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with nothing listening, so
        // requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SharedPreferences user = context.getSharedPreferences("userData", MODE_PRIVATE);
        user.edit().putString("NickName", "小朋友").apply();
        try {
            for (String url : new String[]{base + "wrong/", "http://127.0.0.1:" + closedPort + "/"}) {
                // Each NetService is built only after the property names the URL under test.
                System.setProperty("huazai.api.url", url);
                NetService service = new NetService();
                boolean[] handedOn = new boolean[1];
                service.getUpdateIn(i -> handedOn[0] = true);
                service.getMessageList(l -> handedOn[0] = true);
                new SQLhelper().storageData(context);
                RewardRecordResult[] record = new RewardRecordResult[1];
                // saveRecordInfo is the call that reports the failure, with errCode -1, so waiting
                // on it ends each round.
                service.saveRecordInfo(r -> record[0] = r, 5, "学中文", "75秒");

                await(() -> record[0] != null);
                assertEquals(url, -1, record[0].getErrCode());
                // Neither the update callback nor the message callback fires, and the stored
                // profile and clock data stay as they were.
                assertFalse(url, handedOn[0]);
                assertEquals("小朋友", user.getString("NickName", null));
                assertFalse(user.contains("CulLevel"));
                assertNull(context.getSharedPreferences("clockData", MODE_PRIVATE).getString("MonthData", null));
            }
        } finally {
            // Starts the back end again, as each setup does, for the tests that follow.
            BackEndServer.start();
        }
    }

    /**
     * Linear search by id that fails the test if the posted work is absent.
     */
    private static MessageListResult.Work work(List<MessageListResult.Work> works, long id) {
        for (MessageListResult.Work work : works) {
            if (work.getId() == id) {
                return work;
            }
        }
        throw new AssertionError("no work " + id);
    }

    /** What the back-end's other clients (a teacher, a release) store there. */
    private String post(String path, String body) throws Exception {
        Request request = new Request.Builder().url(base + path)
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // A synchronous call whose response is closed once its body has been read.
            return response.body().string();
        }
    }

    /** Runs the main looper until the callbacks have done what is awaited. */
    private static void await(BooleanSupplier done) {
        // Ten-second deadline; each round runs queued main-looper tasks, then sleeps 10 ms so
        // background replies can arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
