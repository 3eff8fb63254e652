package com.mm.android.direct.cloud.storage;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;

/**
 * The cloud recordings of a channel. Only what PlaybackFragment names; the list comes with the
 * cloud issue, and nothing opens it before then (no channel has a cloud package).
 */
public class CloudRecordQueryFragment extends BaseFragment {
}
