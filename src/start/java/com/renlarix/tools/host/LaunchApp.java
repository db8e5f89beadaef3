/*
 * Runs the app under Robolectric from its launcher and reports the screen it reaches, with an
 * ApiServer started here and WebBean.PREFIX pointed at it. Host.launch drives the launcher. If the
 * launcher started another activity, that intent is built and set up by hand, because Robolectric
 * only records started activities. Host.settle then lets that screen's replies arrive. Last, the
 * screen's visible texts are collected and a frame is saved as a PNG. The finally block stops the
 * server whether or not a step fails.
 */
package com.renlarix.tools.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.renlarix.tools.bean.WebBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, against the stand-in server on loopback, and shows the
 * screen it comes to: the activity, its visible texts, and a PNG of it. Run by the README's start
 * command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        // The stub.data and stub.port system properties choose the server's state folder and port.
        // A stub.port that is not a number makes parseInt throw before the server is started.
        ApiServer server = new ApiServer(Paths.get(System.getProperty("stub.data", "target/stub-server")),
                Integer.parseInt(System.getProperty("stub.port", "0")));
        server.start();
        try {
            // PREFIX must be set before Host.launch so that the app's first requests already go to
            // this server.
            WebBean.PREFIX = server.baseUrl();
            System.out.println("stand-in API server: " + server.baseUrl() + " (state: " + server.stateFile() + ")");
            Activity screen = Host.launch().get();
            // getNextStartedActivity returns null when the launcher started nothing, and the
            // launcher's own screen is then the one reported.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                Host.settle(1500);
            }
            List<String> texts = new ArrayList<>();
            Host.visibleTexts(screen.getWindow().getDecorView(), texts);
            // The PNG is named by the screen's simple class name, so a later run that ends on the
            // same screen overwrites it.
            File png = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                Host.draw(screen).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + screen.getClass().getName());
            System.out.println("texts: " + String.join(" | ", texts));
            System.out.println("picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
