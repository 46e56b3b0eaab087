/*
 * Hosts a ChatDetailFragment for a single conversation and supplies it with chat parameters
 * through ChatInfoProvider. startChat packs the identify, type code, nickname and avatar into
 * extras; onCreate reads them back, converting the integer type to a TIMConversationType by
 * ordinal, and then installs the fragment, which reads these values through the getters.
 */
package com.obdavex.haokanlive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.ChatDetailFragment;
import com.tencent.TIMConversationType;

public class ChatActivity extends HkActivity implements ChatDetailFragment.ChatInfoProvider {

    private ChatDetailFragment detailFragment;

    private String identify;
    private TIMConversationType conversationType;
    private String nickname;
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat2);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent request = getIntent();
        identify = request.getStringExtra("identify_extra");

        int typeCode = request.getIntExtra("type_extra", 0);
        // The code is an index into TIMConversationType.values() and defaults to 0 when absent; a
        // code outside the enum's range throws ArrayIndexOutOfBoundsException.
        conversationType = TIMConversationType.values()[typeCode];

        nickname = request.getStringExtra("nickname_extra");
        avatar = request.getStringExtra("avatar_extra");

        detailFragment = ChatDetailFragment.newInstance();
        // replace removes any fragment already in the container, so re-creating the activity does
        // not stack a second chat view.
        getSupportFragmentTransaction()
                .replace(R.id.container, detailFragment, ChatDetailFragment.TAG)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getChatId() {
        return identify;
    }

    @Override
    public TIMConversationType getConversationType() {
        return conversationType;
    }

    @Override
    public String getPeerName() {
        return nickname;
    }

    @Override
    public String getIdentifier() {
        // Hands back the avatar extra given to startChat.
        return avatar;
    }

    /**
     * The keys here must match those read in onCreate, and type must be a valid
     * TIMConversationType ordinal.
     */
    public static void startChat(Context context, String identify,
                                 int type, String nickname, String avatar) {
        Intent request = new Intent(context, ChatActivity.class);
        request.putExtra("identify_extra", identify);
        request.putExtra("type_extra", type);
        request.putExtra("nickname_extra", nickname);
        request.putExtra("avatar_extra", avatar);

        context.startActivity(request);
    }
}
