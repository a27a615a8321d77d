/*
 * Tests that need no screen: the XML form of a message, SocketInterface's queue across a failed
 * connection, and the rules of Comparator, Utilities and Location. Extending AppTestSupport makes
 * the display, the property store and the dispatcher ready first.
 */
package com.garmeza.selrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CoreTest extends AppTestSupport {

    @Test
    public void messageSurvivesTheXmlRoundTrip() throws Exception {
        // Type 4 serializes as t, the text as x and the data node as d, in that order, which is
        // why children 1 and 2 are x and d.
        Message message = Message.createMessage(4);
        message.setText("a <b> & c");
        MessageNode data = new MessageNode();
        data.addChild("u", "64");
        message.setDataNode(data);

        String xml = PlatformUtilities.serializeXML(message.serialize());
        assertEquals("<m><t>4</t><x>a &lt;b&gt; &amp; c</x><d><u>64</u></d></m>", xml);
        MessageNode parsed = PlatformUtilities.parseXML(xml.getBytes("UTF-8"), "UTF-8");
        assertEquals(xml, PlatformUtilities.serializeXML(parsed));
        assertEquals("a <b> & c", parsed.getChild(1).getText());
        assertEquals("64", parsed.getChild(2).getChild(0).getText());
        // Asking past the last child gives null instead of throwing.
        assertNull(parsed.getChild(3));
    }

    @Test
    public void messagesWrittenBeforeTheServerListensArriveOnceItDoes() throws Exception {
        // The port is bound and then closed, so nothing listens there and the first connect is
        // refused.
        ServerSocket reserved = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        int port = reserved.getLocalPort();
        reserved.close();
        // Saved so the finally block can point later tests back at the shared dispatcher.
        String dispatcherPort = Integer.toString(Preferences.getInstance().getServerPort());
        setProperty("selrivel.server.port", Integer.toString(port));
        try {
            // A new instance, so its queue and isConnecting start fresh and the app's own
            // connection is not touched.
            SocketInterface socketInterface = new SocketInterface();
            socketInterface.write(Message.createMessage(24));
            // Polls for up to 5 seconds, 500 rounds of 10 ms, until connectionError clears
            // isConnecting.
            for (int i = 0; (i < 500) && socketInterface.isConnecting; i++) {
                Thread.sleep(10);
            }
            assertFalse("the first connection did not fail", socketInterface.isConnecting);

            LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
            ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
            startReader(server, received);
            socketInterface.write(Message.createMessage(25));
            assertEquals("<m><t>24</t></m>", received.poll(10, TimeUnit.SECONDS));
            assertEquals("<m><t>25</t></m>", received.poll(10, TimeUnit.SECONDS));
            server.close();
        } finally {
            setProperty("selrivel.server.port", dispatcherPort);
        }
    }

    @Test
    public void comparisonAndParsingRules() {
        // compare gives 1 for equal and 0 otherwise. Two nulls are equal, and case counts.
        assertEquals(1, Comparator.compare(null, null));
        assertEquals(0, Comparator.compare(null, "a"));
        assertEquals(0, Comparator.compare("a", "A"));
        assertTrue(Utilities.isStringEmpty(" ", true));
        assertFalse(Utilities.isStringEmpty(" ", false));
        assertEquals(12, Utilities.stringToInteger(" 12 ", 0));
        assertEquals(-3, Utilities.stringToInteger("1x", -3));

        Location location = new Location();
        // Latitude 90 alone does not make a valid location. Adding longitude -180 does, so both 90
        // and -180 are inside the range, while 180.5 is out and set(null) makes it invalid again.
        location.setLatitude(90);
        assertFalse(location.isValid());
        location.setLongitude(-180);
        assertTrue(location.isValid());
        location.setLongitude(180.5);
        assertFalse(location.isValid());
        location.set(null);
        assertFalse(location.isValid());
    }
}
