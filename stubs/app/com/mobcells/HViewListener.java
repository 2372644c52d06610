package com.mobcells;

/**
 * Stand-in for the MobCells full-screen ad callback: told the outcome's status code.
 */
public interface HViewListener {
    void onFinish(int statusCode);
}
