/*
 * A base for UI tests that share one Codename One JavaSE display and one loopback dispatcher.
 * startApp runs once per JVM, points the app's server host and port at the dispatcher, and feeds
 * each line received into lines. The helpers run code on the EDT, press buttons, find components
 * by text and answer dialogs. With them a test drives screens and then reads with nextLine what
 * the app sent.
 */
package com.garmeza.selrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.codename1.ui.Button;
import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Dialog;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;

/**
 * Starts Codename One's JavaSE port once, with a loopback server in the dispatcher's place that
 * collects the lines the app writes.
 */
public abstract class AppTestSupport {
    /**
     * Shared by every test in the JVM, so a line that one test leaves unread is still there for
     * the next one.
     */
    protected static final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    private static ServerSocket dispatcher;

    @BeforeClass
    public static void startApp() throws Exception {
        // JUnit runs this for each subclass, and Display.init must happen once, so every later run
        // returns here.
        if (dispatcher != null) {
            return;
        }
        Display.init(null);
        com.codename1.impl.javase.JavaSEPort.setShowEDTViolationStacks(true);
        // Port 0 takes any free port, with a backlog of 5, bound to loopback only.
        dispatcher = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Set before any write, because SocketInterface reads host and port from Preferences on
        // every connect.
        setProperty("selrivel.server.host", "127.0.0.1");
        setProperty("selrivel.server.port", Integer.toString(dispatcher.getLocalPort()));
        startReader(dispatcher, lines);
    }

    /** Queues every line that clients of server send. */
    protected static void startReader(final ServerSocket server, final LinkedBlockingQueue<String> queue) {
        // Accepts clients forever and gives each one its own reader thread. A connection that
        // stays open therefore does not block a later one, such as the one made when
        // SocketInterface reconnects.
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    final Socket client = server.accept();
                    Thread reader = new Thread(() -> {
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
                            for (String line; (line = in.readLine()) != null; ) {
                                queue.add(line);
                            }
                        } catch (Exception e) {
                            // the client went away
                        }
                    });
                    // Daemon threads let the JVM exit while sockets are still open.
                    reader.setDaemon(true);
                    reader.start();
                }
            } catch (Exception e) {
                // the server was closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    protected static void setProperty(String name, String value) {
        Display.getInstance().setProperty(name, value);
    }

    protected static String text(String key) {
        return Application.getInstance().localization_getValue(key);
    }

    protected static void onEdt(Runnable runnable) {
        // Blocks until runnable has run on the EDT. An empty runnable therefore waits for all work
        // queued before it.
        Display.getInstance().callSeriallyAndWait(runnable);
    }

    /** Presses the button as a user does; what it opens may still be open afterwards. */
    protected static void press(final Button button) {
        // Queued without waiting for the press to finish. The empty onEdt after it returns once
        // the EDT next gets to run queued work.
        Display.getInstance().callSerially(() -> {
            button.pressed();
            button.released();
        });
        onEdt(() -> { });
    }

    protected static Form current() {
        return Display.getInstance().getCurrent();
    }

    protected static String nextLine() throws InterruptedException {
        // Waits up to ten seconds, then fails the test instead of hanging.
        String line = lines.poll(10, TimeUnit.SECONDS);
        assertNotNull("no line reached the dispatcher", line);
        return line;
    }

    /** Writes a marker message and checks that it is the next line, so nothing came before it. */
    protected static void assertNothingWritten() throws InterruptedException {
        // lines is first in, first out, so a line written earlier would come out ahead of this one
        // and fail the check.
        Application.getSocketInterface().write(Message.createMessage(999));
        assertEquals("<m><t>999</t></m>", nextLine());
    }

    /** Presses the form's soft button labelled with the text of key, on its toolbar. */
    protected static void pressSoftButton(FormImplementation form, String key) {
        // Matched by the localized command name, so key must give exactly the text shown on the
        // button.
        for (Command command : form.softButtons) {
            if (text(key).equals(command.getCommandName())) {
                press(form.getToolbar().findCommandComponent(command));
                return;
            }
        }
        fail("no soft button " + key);
    }

    /** Waits for the dialog titled with titleKey, checks its text and presses its button of buttonKey. */
    protected static void answerDialog(String titleKey, String textKey, String buttonKey) throws InterruptedException {
        // One ten-second deadline covers both waiting for the dialog to open and waiting for it to
        // close.
        long end = System.currentTimeMillis() + 10000;
        while (!(current() instanceof Dialog) && (System.currentTimeMillis() < end)) {
            Thread.sleep(20);
        }
        // If no dialog opened in time, this cast throws ClassCastException rather than failing an
        // assertion.
        Dialog dialog = (Dialog) current();
        assertEquals(text(titleKey), dialog.getTitle());
        assertNotNull(find(dialog, text(textKey)));
        press((Button) find(dialog, text(buttonKey)));
        while ((current() == dialog) && (System.currentTimeMillis() < end)) {
            Thread.sleep(20);
        }
        assertTrue("the dialog stayed open", current() != dialog);
    }

    /** The label, button or text area under container that shows text. */
    protected static Component find(Container container, String text) {
        // Depth-first in child order, and the first match wins. Buttons match as well, because a
        // Codename One Button is a Label.
        for (int i = 0; i < container.getComponentCount(); i++) {
            Component component = container.getComponentAt(i);
            if (((component instanceof Label) && text.equals(((Label) component).getText()))
                    || ((component instanceof TextArea) && text.equals(((TextArea) component).getText()))) {
                return component;
            }
            if (component instanceof Container) {
                Component found = find((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
