package com.mm.android.direct.cctv.window;

import com.mm.uc.IWindowPolicy;

/**
 * The app's window policy handed to the play window (its drag and swap rules are the window's own).
 */
public class PlayWindowPolicy implements IWindowPolicy {
}
