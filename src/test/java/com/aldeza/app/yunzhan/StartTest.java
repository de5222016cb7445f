package com.aldeza.app.yunzhan;

import com.facebook.soloader.SoLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReactActivityDelegate.class)
public class StartTest {
    @Test
    public void launcherStarts() {
        SoLoader.setInTestMode();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("started " + activity);
    }
}
