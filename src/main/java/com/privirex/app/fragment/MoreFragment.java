/*
 * Shows the account area: on every resume it switches between a signed-in panel and login prompts,
 * and when signed in it fills the user id, name, KYC level and avatar from two asynchronous tasks.
 * The task callbacks share the bound views with the lifecycle methods, and onDestroyView unbinds
 * and nulls those views, so each callback checks isAdded first. onClick routes sixteen views to
 * other screens, and for views that need an account it sends a signed-out user to a login or
 * signup screen. The KYC level and avatar URL read in the callbacks are also stored in
 * AppPreferences.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.AppPreferences;
import com.privirex.app.ExchangeSettingsActivity;
import com.privirex.app.InviteActivity;
import com.privirex.app.LoginActivity;
import com.privirex.app.LoginOrSignupActivity;
import com.privirex.app.MessageActivity;
import com.privirex.app.NotificationActivity;
import com.privirex.app.R;
import com.privirex.app.SettingActivity;
import com.privirex.app.ShareListActivity;
import com.privirex.app.SignupActivity;
import com.privirex.app.UserPanelActivity;
import com.privirex.app.WalletActivity;
import com.privirex.app.WebViewActivity;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.GetAvatarTask;
import com.privirex.app.protocol.privirex.UserProfileTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.wordbook.Wordbook;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUpdater;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.KycLevel;
import com.joanzapata.iconify.widget.IconTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MoreFragment extends Fragment {

    /**
     * The single shared instance handed out by getInstance; it is created lazily and never reset
     * here.
     */
    private static MoreFragment instance;

    @Bind(R.id.avatar)
    RoundedImageView mAvatar;
    @Bind(R.id.login_layout)
    LinearLayout mLoginLayout;
    @Bind(R.id.user_name)
    TextView mUserName;
    @Bind(R.id.user_id)
    TextView mUserId;
    @Bind(R.id.user_layout)
    LinearLayout mUserLayout;
    @Bind(R.id.exchange_settings)
    LinearLayout mExchangeSettingsLayout;
    @Bind(R.id.version)
    TextView mVersion;
    @Bind(R.id.level)
    TextView mLevel;
    @Bind(R.id.user_iconTextView)
    IconTextView mUserIconTextView;
    @Bind(R.id.user_panel_layout)
    RelativeLayout mUserPanelLayout;

    /**
     * The last KYC title looked up from the wordbook; it is written and read only inside the
     * profile callback.
     */
    private String levelText;
    private String defaultKycLevel = "-1";

    /**
     * synchronized so two threads calling at the same moment cannot each create an instance; every
     * caller gets the same fragment object.
     */
    public static synchronized MoreFragment getInstance() {
        if (instance == null) {
            instance = new MoreFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume rather than once, so coming back from login or logout updates the
        // screen.
        boolean isLoggedIn = AppPreferences.getInstance().isLoggedIn();
        if (isLoggedIn) {
            mUserLayout.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden layout's space, so switching between states does not
            // shift the rest of the screen.
            mLoginLayout.setVisibility(View.INVISIBLE);
            mUserIconTextView.setVisibility(View.VISIBLE);

            // The profile request runs again on every resume; its callback writes the views only
            // for a result that is not a failure, so a failed request leaves the previous text in
            // place.
            UserProfileTask.execute(new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int what, String detail, Object object) {
                    UserProfileTask.ProfileModel profile = (UserProfileTask.ProfileModel) object;
                    handleProfile(what, detail, profile);
                }

                public void handleProfile(int what, String detail, UserProfileTask.ProfileModel profile) {
                    // Needed because onDestroyView nulls the bound views; a callback arriving
                    // after that would otherwise write to null fields.
                    if (!isAdded()) {
                        return;
                    }

                    if (!Result.isFail(what)) {
                        mUserId.setText("ID:"+profile.getId());
                        mUserName.setText(profile.getName());
                        levelText = AppPreferences.getInstance().getWord(Wordbook.CATEGORY_KYC, Wordbook.ITEM_KYC_TITLE,
                                String.valueOf(profile.getKycLevel()), defaultKycLevel);

                        // Stored before the background check below, which reads the level back
                        // from AppPreferences, so that check sees this profile's level.
                        AppPreferences.getInstance().setUserKycLevel(profile.getKycLevel());
                        // A blank title leaves mLevel's text and background unchanged.
                        if (!AppUtils.isBlank(levelText)) {
                            mLevel.setText(levelText);
                            // UNVERIFIED gets the uncertified background; every other level gets
                            // the certified one.
                            if (KycLevel.UNVERIFIED.getValue() == AppPreferences.getInstance().getUserKycLevel()) {
                                mLevel.setBackgroundResource(R.drawable.textview_kyc_uncertificated_bg);
                            } else {
                                mLevel.setBackgroundResource(R.drawable.textview_kyc_certificated_bg);
                            }
                        }
                    }
                }
            });

            String avatarUrl = AppPreferences.getInstance().getUserAvatarUrl();
            // With no cached URL, the address is appended directly to getMainHost() using the
            // trimmed user id; for example, id " 42 " yields v1/account/avatar/42?size=large after
            // the host.
            if (AppUtils.isBlank(avatarUrl)) {
                avatarUrl = AppPreferences.getInstance().getMainHost() + "v1/account/avatar/"+
                        AppPreferences.getInstance().getUserId().trim()+"?size=large";
            }

            // Shows the cached or built URL at once; the GetAvatarTask result below may replace
            // it.
            ImageLoader.getInstance().displayImage(avatarUrl, mAvatar);
            GetAvatarTask.execute("large", new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int what, String detail, Object object) {
                    GetAvatarTask.Avatar avatar = (GetAvatarTask.Avatar) object;
                    handleAvatar(what, detail, avatar);
                }

                public void handleAvatar(int what, String detail, GetAvatarTask.Avatar avatar) {
                    if (!isAdded()) {
                        return;
                    }
                    // On success the new URL is both shown and cached, so the next resume starts
                    // from it.
                    if (Result.isSuccess(what)) {
                        ImageLoader.getInstance().displayImage(avatar.getAvatar(), mAvatar);
                        AppPreferences.getInstance().setUserAvatarUrl(avatar.getAvatar());
                    }
                }
            });
        } else {
            mUserLayout.setVisibility(View.INVISIBLE);
            mLoginLayout.setVisibility(View.VISIBLE);
            mUserIconTextView.setVisibility(View.INVISIBLE);
            // Resets the avatar so a picture from an earlier session does not stay visible after
            // logout.
            mAvatar.setImageResource(R.drawable.image_default_avatar);
        }

        // Set on every resume whatever the login state.
        mVersion.setText(String.format(getString(R.string.msg_about_us),
                AppUtils.getVersionName(getContext())));
    }

    @OnClick({R.id.message, R.id.avatar, R.id.user_id, R.id.user_name, R.id.login, R.id.signup,
            R.id.wallet, R.id.notification, R.id.invite, R.id.share_earn, R.id.settings,
            R.id.upgrade, R.id.feedback, R.id.privacy, R.id.user_panel_layout, R.id.exchange_settings})
    public void onClick(View view) {
        // Each case starts one screen or action; for account-only targets, a signed-out user is
        // sent to a login or signup screen instead.
        switch (view.getId()) {
            case R.id.avatar:
                if (AppPreferences.getInstance().isLoggedIn()) {
                    UserPanelActivity.start(getContext());
                } else {
                    LoginOrSignupActivity.start(getContext());
                }
                break;
            // These two open the user panel without a login check.
            case R.id.user_name:
            case R.id.user_id:
                UserPanelActivity.start(getContext());
                break;
            case R.id.login:
                LoginActivity.start(getContext());
                break;
            case R.id.signup:
                SignupActivity.start(getContext());
                break;
            case R.id.wallet:
                if (AppPreferences.getInstance().isLoggedIn()) {
                    WalletActivity.start(getContext());
                } else {
                    LoginOrSignupActivity.start(getContext());
                }
                break;
            case R.id.notification:
                if (AppPreferences.getInstance().isLoggedIn()) {
                    NotificationActivity.start(getContext());
                } else {
                    LoginOrSignupActivity.start(getContext());
                }
                break;
            case R.id.message:
                if (AppPreferences.getInstance().isLoggedIn()) {
                    MessageActivity.start(getContext());
                } else {
                    LoginOrSignupActivity.start(getContext());
                }
                break;
            case R.id.invite:
                if (AppPreferences.getInstance().isLoggedIn()) {
                    InviteActivity.start(getContext());
                } else {
                    LoginOrSignupActivity.start(getContext());
                }
                break;
            // Unlike the other guarded cases, a signed-out tap here opens LoginActivity directly
            // rather than LoginOrSignupActivity.
            case R.id.user_panel_layout:
                if (AppPreferences.getInstance().isLoggedIn()) {
                    UserPanelActivity.start(getContext());
                } else {
                    LoginActivity.start(this.getContext());
                }
                break;
            case R.id.exchange_settings:
                if (AppPreferences.getInstance().isLoggedIn()) {
                    ExchangeSettingsActivity.start(getContext());
                } else {
                    LoginOrSignupActivity.start(getContext());
                }
                break;
            case R.id.share_earn:
                ShareListActivity.start(getContext());
                break;
            case R.id.settings:
                SettingActivity.start(getContext());
                break;
            case R.id.upgrade:
                // Asks AppUpdater for a version check and records a screen view for the upgrade
                // action.
                AppUpdater.getInstance(getContext()).requestVersion();
                AnalyticsTracker.sendScreenView(AnalyticsTracker.upgrade);
                break;
            case R.id.feedback:
                AppUtils.openFeedback(getContext());
                break;
            case R.id.privacy:
                // Opens a fixed privacy page address in the app's WebViewActivity.
                WebViewActivity.start(getActivity(), "https://exchange-app.example/help/privacy");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; the task callbacks rely on isAdded to avoid touching them
        // afterwards.
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replaces the host activity's toolbar content with the logo layout each time the fragment
        // starts.
        AppUtils.replaceViewWithLayout(getActivity().getLayoutInflater(), getActivity(),
                R.id.toolbar_content, R.layout.toolbar_content_logo);
    }
}
