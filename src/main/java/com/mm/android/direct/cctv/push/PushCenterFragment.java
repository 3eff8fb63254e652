/*
 * Hosts a two-tab message screen and swaps one child fragment in R.id.push_content. The local tab
 * shows a PushFragment with its title hidden. The cloud tab shows MessageLoginFragment when no
 * username is stored for account type 3, and otherwise a MessageCenterFragment. The delete button
 * is visible only on the local tab and forwards to PushFragment.handleDelete. Each tab's selected
 * flag guards against replacing content that is already shown. Device and channel events reuse
 * onClick(localTab) to switch back to local.
 */
package com.mm.android.direct.cctv.push;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.account.AccountManager;
import com.mm.android.direct.commonmodule.utility.AppUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.gdmssphone.stanley.R;
import com.mm.android.messagemodule.ui.activity.MessageCenterFragment;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.ChannelEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceEvent;
import com.mm.android.mobilecommon.eventbus.event.DeviceRefreshEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushCenterFragment extends BaseFragment implements View.OnClickListener {

    private View localTab;
    private View cloudTab;
    private View titleBackView;
    private View titleDeleteView;

    /**
     * Created in initViews and reused on every return to the local tab; messageCenterFragment is
     * created on first use and then kept.
     */
    private PushFragment pushFragment;
    private MessageCenterFragment messageCenterFragment;

    @Override
    public void onMessage(Message message) {

    }

    private void initViews(View view) {
        cloudTab = view.findViewById(R.id.cloud);
        localTab = view.findViewById(R.id.local);
        // Local starts selected to match the PushFragment added below, so a first click on local
        // does nothing.
        localTab.setSelected(true);
        titleBackView = view.findViewById(R.id.title_back);
        titleDeleteView = view.findViewById(R.id.title_delete);
        cloudTab.setOnClickListener(this);
        localTab.setOnClickListener(this);
        titleBackView.setOnClickListener(this);
        titleDeleteView.setOnClickListener(this);
        pushFragment = new PushFragment();
        // With host arguments present, the host's own Bundle gets hidden_title and is shared with
        // pushFragment, which receives all of the host's arguments.
        if (getArguments()!=null){
            getArguments().putBoolean("hidden_title", true);
            pushFragment.setArguments(getArguments());
        }else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hidden_title", true);
            pushFragment.setArguments(bundle);
        }
        // getFragmentManager is the manager holding this fragment, not its child manager.
        // commitAllowingStateLoss does not throw after state is saved, but the change may then be
        // lost.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.push_content, pushFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Clicks that AppUtils.isRapidClick flags are dropped before any tab state changes. This
        // includes the calls from onMessageEvent.
        if (AppUtils.isRapidClick()){
            return;
        }
        switch (v.getId()){
            case R.id.local:
                if (!localTab.isSelected()) {
                    localTab.setSelected(true);
                    cloudTab.setSelected(false);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hidden_title", true);
                    // A fresh bundle holding only hidden_title replaces the arguments, so host
                    // arguments passed on first display are not passed again.
                    pushFragment.setArguments(bundle);
                    transaction.replace(R.id.push_content, pushFragment);
                    transaction.commitAllowingStateLoss();
                    titleDeleteView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.cloud:
                if (!cloudTab.isSelected()){
                    localTab.setSelected(false);
                    cloudTab.setSelected(true);
                    // A null or empty username for account type 3 sends the user to the login
                    // fragment, tagged with from = 5.
                    if (TextUtils.isEmpty(AccountManager.getInstance().getUsername(3))) {
                        MessageLoginFragment loginFragment = new MessageLoginFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 5);
                        loginFragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.push_content, loginFragment);
                        transaction.commitAllowingStateLoss();
                        // Delete is hidden on both cloud paths and shown again only when local is
                        // reselected.
                        titleDeleteView.setVisibility(View.INVISIBLE);
                    } else {
                        if (messageCenterFragment == null) {
                            messageCenterFragment = new MessageCenterFragment();
                        }
                        messageCenterFragment.refreshData();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.push_content, messageCenterFragment);
                        transaction.commitAllowingStateLoss();
                        titleDeleteView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.title_back:
                AppUtils.stopCctvOrDoor(this);
                break;
            case R.id.title_delete:
                // The delete button is invisible while cloud content is shown, so this normally
                // acts on the local list.
                if (pushFragment != null && pushFragment instanceof PushFragment){
                    pushFragment.handleDelete();
                }
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.push_center_layout, container, false);
        initViews(mView);
        return mView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Any of these three events selects the local tab. If local is already selected, onClick
        // changes nothing and the list is not reloaded.
        if (event instanceof DeviceRefreshEvent || event instanceof DeviceEvent || event instanceof ChannelEvent) {
            onClick(localTab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
