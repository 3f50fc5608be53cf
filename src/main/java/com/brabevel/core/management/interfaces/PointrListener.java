/*
 * Single callback that receives each new Pointr.State value.
 */
package com.brabevel.core.management.interfaces;

import com.brabevel.core.management.Pointr;

public interface PointrListener {
    void onStateUpdated(Pointr.State state);
}
