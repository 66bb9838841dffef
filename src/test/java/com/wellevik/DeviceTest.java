package com.wellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;

import com.wellevik.models.Channel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubserver.PushApi;

/** S1, S2 and S9: the device on the push server, its details and its phone number. */
public class DeviceTest extends SdkTestBase {

    @Test
    public void initializeRegistersTheDeviceAndFetchesTheChannels() {
        PushApi.Device device = initialize();
        assertTrue(WelleVik.isInitialized());
        assertEquals(server.push().apps().values().iterator().next().key, device.appKey);

        assertEquals(WorkInfo.State.SUCCEEDED, awaitSync("FETCH_APPLICATION_CHANNELS"));
        List<String> names = new ArrayList<>();
        for (Channel channel : WelleVik.getChannelManager().getApplicationChannels())
            names.add(channel.getName());
        assertEquals(server.push().apps().values().iterator().next().channels, names);

        WelleVik.uninitialize();
        assertFalse(WelleVik.isInitialized());
    }
}
