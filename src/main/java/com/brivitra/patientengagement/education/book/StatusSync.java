/*
 * Batches element status changes and sends them to the server for the current encounter. Each key
 * moves through three maps: recordStatus puts it in pending, sendPending moves all of pending into
 * inFlight and sends one call, and the result moves inFlight into sent or back into pending. Only
 * one batch is in flight at a time. Each record restarts a 5 second timer, and a flush starts at
 * once when more than 20 keys are pending.
 */
package com.brivitra.patientengagement.education.book;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationServiceProvider;
import com.brivitra.patientengagement.education.enums.ElementStatus;
import com.brivitra.patientengagement.education.model.EducationElement;
import com.brivitra.patientengagement.education.model.TitleStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper class for syncing statuses back to the server
 */
class StatusSync {
    private final EncounterContext encounterContext;
    /**
     * Element key to status code; a later record for the same key overwrites the earlier value.
     */
    private Map<String, String> pending = new HashMap<>();
    private Map<String, String> inFlight = new HashMap<>();
    /**
     * Values the server has accepted; recordStatus checks them so it does not resend a code the
     * server already has.
     */
    private Map<String, String> sent = new HashMap<>();
    private TimerTask flushTask;
    private Timer timer = new Timer();

    StatusSync(EncounterContext context) {
        this.encounterContext = context;
    }

    /**
     * Can run on the caller's thread or on the timer thread, hence synchronized; the send itself
     * is posted to the main looper. Cancelling first means this flush replaces any waiting delayed
     * one.
     */
    private synchronized void scheduleFlush(final boolean retry) {
        cancelScheduledFlush();

        // If a flush is already in progress then we'll hold off
        // on starting another flush until the first one finishes.
        if (!inFlight.isEmpty()) {
            // If retry was set to true then schedule a delayed flush instead.
            if (retry) {
                scheduleDelayedFlush();
            }
            return;
        }

        // Nothing pending
        if (pending.isEmpty()) {
            return;
        }

        // Schedule flush to begin
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                sendPending(retry);
            }
        });
    }

    private synchronized void sendPending(final boolean retry) {
        // A send posted while an earlier posted one was waiting finds nothing left to send
        if (pending.isEmpty()) {
            return;
        }
        // With no encounter the statuses stay pending, so a later flush can still send them.
        if (encounterContext.getEncounter() == null) {
            return;
        }
        List<TitleStatus> titleStatuses = new ArrayList<>();
        for (Map.Entry<String, String> entry : pending.entrySet()) {
            titleStatuses.add(new TitleStatus(entry.getKey(), entry.getValue()));
            // Copied into inFlight before pending is cleared, so the callbacks know which values
            // this call carried.
            inFlight.put(entry.getKey(), entry.getValue());
        }
        pending.clear();

        IWebService<Object> ws =
                EducationServiceProvider.getInstance().updateEducationStatus(titleStatuses, encounterContext,
                        encounterContext.getEncounter().getIdentifier(),
                        encounterContext.getEncounter().getUniversalIdentifier());
        ws.setCompleteListener(new OnWebServiceCompleteListener<Object>() {
            @Override
            public void onWebServiceComplete(Object response) {
                for (Map.Entry<String, String> entry : inFlight.entrySet()) {
                    sent.put(entry.getKey(), entry.getValue());
                }
                inFlight.clear();
            }

        });
        ws.setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException error) {
                for (Map.Entry<String, String> entry : inFlight.entrySet()) {
                    // A key that was recorded again while this call was out keeps its newer
                    // pending value rather than the failed one.
                    if (!pending.containsKey(entry.getKey())) {
                        pending.put(entry.getKey(), entry.getValue());
                    }
                }
                inFlight.clear();

                if (retry) {
                    scheduleDelayedFlush();
                }
            }
        });
        ws.run();
    }

    private void scheduleDelayedFlush() {
        cancelScheduledFlush();

        flushTask = new TimerTask() {
            @Override
            public void run() {
                scheduleFlush(false);
            }
        };
        // After 5000 ms the task calls scheduleFlush(false), so a send started by the timer is not
        // retried on failure.
        timer.schedule(flushTask, 5000);
    }

    private void cancelScheduledFlush() {
        if (flushTask != null) {
            flushTask.cancel();
            flushTask = null;
        }
    }

    /**
     * No retry: if a batch is in flight, nothing is rescheduled, and pending entries wait for a
     * later call.
     */
    void flush() {
        scheduleFlush(false);
    }

    void recordStatus(ElementStatus status, EducationElement element) {
        String newStatuValue = ElementStatus.getStatusCode(status);

        // Compares against the in-flight value if there is one, otherwise against the sent value.
        // Example: key A is sent with code X, then recorded as Y (pending), then as X again; the
        // match with sent removes the pending Y.
        if (inFlight.containsKey(element.getElementKey()) ?
                inFlight.get(element.getElementKey()).equalsIgnoreCase(newStatuValue) :
                sent.containsKey(element.getElementKey()) && sent.get(element.getElementKey())
                        .equalsIgnoreCase(newStatuValue)) {
            pending.remove(element.getElementKey());
        } else {
            pending.put(element.getElementKey(), newStatuValue);
        }

        // With 21 pending keys the flush starts now. With 20 or fewer the timer restarts, so
        // steady recording keeps pushing the send back.
        if (pending.size() > 20) {
            scheduleFlush(true);
        } else {
            scheduleDelayedFlush();
        }
    }

    /**
     * Unlike flush, a busy in-flight batch leads to a delayed attempt, and a failed send is tried
     * again after 5 seconds.
     */
    void flushNow() {
        scheduleFlush(true);
    }
}
