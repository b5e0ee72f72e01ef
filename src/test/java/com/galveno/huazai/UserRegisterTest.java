package com.galveno.huazai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altemex.sdk.service.MicrophoneStandIn;
import com.galveno.huazai.bean.UserInfoResult;
import com.galveno.huazai.host.HostRunner;
import com.galveno.huazai.network.NetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Registration from the start: the child picks a language, says a name and confirms it by voice
 * (the microphone stand-in speaks, the voice service hears it, CustomerHandler hands it on), or
 * types it.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UserRegisterTest {

    private static void answer(UserRegister register, String prompt, String said) throws InterruptedException {
        TextView shown = register.findViewById(R.id.RegisterMessage);
        View mic = register.findViewById(R.id.microphone);
        Screens.await("listening after " + prompt, () -> shown.getText().toString().equals(prompt) && mic.getVisibility() == View.VISIBLE);
        // the child answers a moment later
        long moment = System.currentTimeMillis() + 500;
        Screens.await("a moment", () -> System.currentTimeMillis() > moment);
        MicrophoneStandIn.say(said);
    }

    @Test
    public void nameSaidAndConfirmedOpensHomeWithIt() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // the child taps the mask 3 s after the start, while Splash still greets
        long tap = System.currentTimeMillis() + 3000;
        Screens.await("3 s", () -> System.currentTimeMillis() > tap);
        splash.get().findViewById(R.id.iv_splash_mask).performClick();
        assertTrue(splash.get().isFinishing());
        ActivityController<UserRegister> opened = Screens.open(UserRegister.class);
        splash.pause().stop().destroy();
        UserRegister register = opened.get();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        answer(register, "小朋友好！我叫华仔。你的中文名字叫做什么呢？", "小明");
        answer(register, "你是叫小明吗？", "是的");
        Screens.await("registration done", register::isFinishing);
        opened.pause().stop().destroy();
        // home opens once, when the registration is done: Splash opened none over it
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ActivityController<RecommendedTasks> opening = Robolectric.buildActivity(RecommendedTasks.class, intent).setup();
        RecommendedTasks home = opening.get();
        assertEquals("小明", ((TextView) home.findViewById(R.id.textView7)).getText().toString());
        // level and points as the back end keeps them, not home's defaults (L V 0, 0/1)
        assertTrue(((TextView) home.findViewById(R.id.textView10)).getText().toString().matches("L V [1-9]\\d*"));
        assertTrue(((TextView) home.findViewById(R.id.tv_levelNum2)).getText().toString().matches("\\d+/[1-9]\\d*"));
        opening.pause().stop().destroy();
    }

    @Test
    public void deniedNameIsTypedAndAnEmptyOneRefused() throws Exception {
        // a robot of its own on the back end (the serial is the openid)
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "register-typed");
        ActivityController<UserRegister> opened = Robolectric.buildActivity(UserRegister.class).setup();
        UserRegister register = opened.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(register, "Hi!My name is Huazai.May I know your Chinese name?", "Tom");
        answer(register, "Hi!Are you Tom？", "no");
        TextView shown = register.findViewById(R.id.RegisterMessage);
        Screens.await("the typing dialog", () -> shown.getText().toString().equals("Please enter it manually."));
        // cancel asks for the name by voice again
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        answer(register, "Hi!My name is Huazai.May I know your Chinese name?", "Tom");
        answer(register, "Hi!Are you Tom？", "no");
        Screens.await("the typing dialog", () -> shown.getText().toString().equals("Please enter it manually."));

        AlertDialog typing = (AlertDialog) ShadowDialog.getLatestDialog();
        typing.findViewById(R.id.btn_finish).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(typing.isShowing());
        ((EditText) typing.findViewById(R.id.userName)).setText("汤姆");
        typing.findViewById(R.id.btn_finish).performClick();
        assertTrue(register.isFinishing());
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(RecommendedTasks.class.getName(), home.getComponent().getClassName());
        assertEquals("汤姆", register.getSharedPreferences("userData", Context.MODE_PRIVATE).getString("NickName", null));
        // English earned its 3 points once, on the back end as in the local row
        UserInfoResult[] info = new UserInfoResult[1];
        new NetService().getUserinfo(i -> info[0] = i);
        Screens.await("the child's points", () -> info[0] != null);
        assertEquals(3, info[0].getCurReward());
        opened.pause().stop().destroy();
    }
}
