/*
 * Lets an opened screen report its result back and read the host's finished-task setting.
 */
package com.brivitra.patientengagement.todo.host;

import android.content.Intent;

import com.brivitra.patientengagement.todo.models.RequestCode;
import com.brivitra.patientengagement.todo.models.ResultCode;

/**
 * What a screen the To Do host opened tells it when it ends, and asks of it.
 */
public interface HostCallbacks {
    /**
     * data may be null, as ManageRemindersFragment sends it.
     */
    void onComponentResult(RequestCode requestCode, ResultCode resultCode, Intent data);

    boolean isFinishedShown();
}
