package com.brivelia.so.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivelia.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stopping play, the P2P engines and the web server; also the case of no engine at all. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlTest {

    @Test
    public void stopsEnginesAndWebServer() throws Exception {
        App.start();
        assertEquals("", SoMananger.getPlayURL("venus://h.example/live/1"));
        App.plugins();
        String play = SoMananger.getPlayURL("p2p://203.0.113.5/cctv1.ts");
        int port = Integer.parseInt(play.split(":")[2].split("/")[0]);
        assertTrue(tool.get().checkPort(port));
        SoMananger.player_freeze("10001", "cctv1", 2, 30);
        App.app.P2PStop();
        SoMananger.stopPlay();
        SoMananger.ServerStop();
        assertFalse(tool.get().checkPort(port));
        assertEquals("", SoMananger.getPlayURL("p2p://203.0.113.5/cctv1.ts"));
        assertTrue(SoMananger.exit());
        assertNull(SoMananger.MeServer);
        // The web port is polled because it may still be open right after exit returns.
        App.waitFor(() -> !tool.get().checkPort(SoMananger.webPort));
        SoMananger.close();
    }
}
