/*
 * Checks CallerIDServices as the call screener. An incoming call from a number in the block list
 * must get a response that rejects and disallows it, and must leave one blocked-time entry. A call
 * from an unlisted number must be allowed and leave none. screen creates the service, hands it an
 * incoming call's details and returns its shadow, from which the last respondToCall answer is
 * read.
 */
package com.zennolin.callhistory.services;

import static com.zennolin.callhistory.repository.Background.blocked;
import static com.zennolin.callhistory.repository.Background.times;
import static com.zennolin.callhistory.repository.Background.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import com.zennolin.callhistory.models.BlockContact;
import com.zennolin.callhistory.repository.BlockRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCallScreeningService;

@RunWith(RobolectricTestRunner.class)
public class CallRejectionTest {

    private static ShadowCallScreeningService screen(String number) {
        CallerIDServices service = Robolectric.buildService(CallerIDServices.class).create().get();
        // The handle is a tel: URI of the number with an incoming direction, built with
        // Robolectric's CallDetailsBuilder.
        service.onScreenCall(CallDetailsBuilder.newBuilder()
                .setHandle(Uri.fromParts("tel", number, null))
                .setCallDirection(Call.Details.DIRECTION_INCOMING)
                .build());
        return shadowOf(service);
    }

    @Test
    public void aBlockedNumberIsRejectedAndRecordedAnotherIsLetThrough() {
        new BlockRepository(RuntimeEnvironment.getApplication()).insertContact(new BlockContact("Ann", "", "+15551234"));
        // The insert is written in the background, so screening starts only once the entry can be
        // read.
        waitUntil(() -> !blocked("+15551234").isEmpty());

        ShadowCallScreeningService rejected = screen("+15551234");
        // The answer may come after onScreenCall returns, so the shadow is polled.
        waitUntil(() -> rejected.getLastRespondToCallInput().isPresent());
        CallScreeningService.CallResponse response = rejected.getLastRespondToCallInput().get().getCallResponse();
        assertTrue(response.getRejectCall());
        assertTrue(response.getDisallowCall());
        // Exactly one time entry is expected: the rejection is recorded once.
        waitUntil(() -> times("+15551234").size() == 1);

        ShadowCallScreeningService passed = screen("+15559999");
        waitUntil(() -> passed.getLastRespondToCallInput().isPresent());
        // 5559999 is not in the block list.
        assertFalse(passed.getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
        assertEquals(0, times("+15559999").size());
    }
}
