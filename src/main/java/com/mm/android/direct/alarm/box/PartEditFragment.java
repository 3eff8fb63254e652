package com.mm.android.direct.alarm.box;

import android.support.v4.app.Fragment;

/**
 * The page that edits an alarm box part.
 * Only the members LivePreviewFragment calls; its job (alarm box) comes with a later issue: until then the page is empty.
 */
public class PartEditFragment extends Fragment {
}
