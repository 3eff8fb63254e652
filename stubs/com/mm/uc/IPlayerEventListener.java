// Stand-in of the play window component (com.mm.uc): the results of the stand-in player of each
// cell (no decoding: it logs in and opens the stream through the device SDK stand-in), delivered
// on the main thread.
package com.mm.uc;

import com.mm.Api.Time;

public interface IPlayerEventListener {

    /** code 1 = playing; else the SDK's or the login's error. type 0 = opening. */
    default void onPlayerResult(int win, int code, int type) {
    }

    /** playAsync started for this window. */
    default void onStreamStartRequest(int win) {
    }

    /** The stream is open (the first "frame"). */
    default void onStreamPlayed(int win) {
    }

    /** PlayWindow.getPlayerStatus codes: 0 playing, 1 opening, 2 stopped, 3 paused. */
    default void onPlayerStatus(int win, int status) {
    }

    /** Each second while a playback stream plays: the record time shown. */
    default void onPlayerTime(int win, Time time) {
    }

    /** A playback stream played to its end and was closed. */
    default void onPlayerEnd(int win) {
    }

    /** A recording of the window ended (PlayWindow.stopRecord, or its stream stopped): err 0 = written, else the file could not be written. */
    default void onRecordStop(int win, int err) {
    }

    /** An event of the window's stream: 11 = a cloud stream refused its password (psk). */
    default void onPlayerEvent(int win, int code, int extra) {
    }
}
