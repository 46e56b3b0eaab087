/*
 * Runs a one-to-one chat screen backed by a `ChatPresenter`. The host activity supplies the peer
 * id, conversation type, peer name and identifier through `ChatInfoProvider`. `onCreate` copies
 * those values and starts two network requests, one for the peer's profile and one for the
 * per-message price, and `onViewCreated` builds the list and the presenter. The presenter reports
 * back through the `ChatView` callbacks, which change the shared `messages` list behind
 * `MessageAdapter`. `ChatInput` callbacks turn text, voice, pictures, files and gifts into
 * messages for `sendMessage`; camera and gallery picks pass through `ImagePreviewActivity`
 * (request 400) before an image is sent. Pausing saves the draft and marks messages read, and
 * destroying stops the presenter and cancels pending requests.
 */
package com.obdavex.haokanlive.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obdavex.haokanlive.HkApplication;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.activity.ImagePreviewActivity;
import com.obdavex.haokanlive.activity.RechargeActivity;
import com.obdavex.haokanlive.activity.UserDetailsActivity;
import com.obdavex.haokanlive.im.chat.MessageAdapter;
import com.obdavex.haokanlive.im.model.CustomIMMessage;
import com.obdavex.haokanlive.im.model.ChatMessage;
import com.obdavex.haokanlive.im.model.FileMessage;
import com.obdavex.haokanlive.im.model.ImageMessage;
import com.obdavex.haokanlive.im.model.MessageFactory;
import com.obdavex.haokanlive.im.model.TextMessage;
import com.obdavex.haokanlive.im.model.AudioMessage;
import com.obdavex.haokanlive.im.presenter.ChatPresenter;
import com.obdavex.haokanlive.im.ui.ChatInput;
import com.obdavex.haokanlive.im.util.FileUtil;
import com.obdavex.haokanlive.im.util.ChatSessionManager;
import com.obdavex.haokanlive.im.viewfeatures.ChatView;
import com.obdavex.haokanlive.model.Gift;
import com.obdavex.haokanlive.model.UserInfo;
import com.obdavex.haokanlive.model.UserSimpleInfo;
import com.obdavex.haokanlive.api.ApiCallback;
import com.obdavex.haokanlive.api.ApiClient;
import com.obdavex.haokanlive.api.ErrorMessages;
import com.obdavex.haokanlive.utils.AppUtils;
import com.obdavex.haokanlive.toast.CustomToast;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMMessageStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天详情 Fragment
 */
public class ChatDetailFragment extends HkFragment implements View.OnClickListener,
        ChatRechargeDialog.ConfirmListener, ChatInput.InputListener, ChatView {

    public static final String TAG = ChatDetailFragment.class.getSimpleName();

    /**
     * The host activity must implement this contract, because `onAttach` rejects any other
     * context. `onCreate` reads all four values once, so they must be ready when the fragment is
     * created. `showRechargeDialog` also casts the host to `AppCompatActivity`.
     */
    public interface ChatInfoProvider {
        /**
         * @return Chat 对方id
         */
        String getChatId();

        /**
         * @return Chat 类型
         */
        TIMConversationType getConversationType();

        /**
         * @return Chat 对方昵称
         */
        String getPeerName();

        /**
         * @return Identifier
         */
        String getIdentifier();

    }

    /**
     * This is the host activity, set in `onAttach` and used again in `showRechargeDialog` to reach
     * its support fragment manager.
     */
    private ChatInfoProvider listener;

    private RelativeLayout headBack;

    private TextView titleView;

    private ImageView headRight;

    private ListView listView;

    private ChatInput chatInput;

    // 聊天TipsView
    private RelativeLayout tipsLayout;
    /**
     * Tapping this hides `tipsLayout` for the current view only; nothing records that the tip was
     * closed.
     */
    private ImageView tipsClose;
    /**
     * `loadPrice` fills this view with the per-message price once the price request succeeds.
     */
    private TextView priceTipsView;

    // 聊天对方ID
    private String chatId;
    // 对方昵称
    private String peerName;
    /**
     * Only C2C gets the title, the info icon, the user-detail screen and gift sending; any other
     * type leaves those inactive.
     */
    private TIMConversationType conversationType;
    /**
     * `onTakePhoto` sets this before launching the camera. The camera writes to this URI, so
     * result code 100 reads the path from here rather than from the returned Intent.
     */
    private Uri photoUri;

    /**
     * Copied onto every message added by `appendMessage` and `onHistoryMessages`.
     */
    private String identifier;

    private ChatPresenter chatPresenter;
    private MessageAdapter adapter;
    /**
     * Adapter backing list, ordered oldest first: history is inserted at index 0 and new messages
     * are appended. Context-menu positions index straight into this list, and each change is
     * followed by `notifyDataSetChanged`.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    // 对方个人信息
    private UserSimpleInfo userSimpleInfo;
    /**
     * Held so a reload or `onDestroy` can cancel the request; the error path clears it to null.
     */
    private Request userInfoRequest;
    // 获取聊天价格
    private Request priceRequest;

    // 恢复标题
    private Runnable resetTitleRunnable =  new Runnable() {
        @Override
        public void run() {
            // Puts the peer name back after the typing indicator set in `onNewMessage`; it runs
            // 3000 ms after the latest TYPING message.
            titleView.setText(peerName);
        }
    };

    public ChatDetailFragment() {

    }

    /**
     * Takes no arguments; all chat data comes from the host through `ChatInfoProvider` in
     * `onCreate`.
     */
    public static ChatDetailFragment newInstance() {
        return new ChatDetailFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here guarantees `listener` is non-null by the time `onCreate` reads from it.
        if (context instanceof ChatInfoProvider) {
            listener = (ChatInfoProvider) context;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatId = listener.getChatId();
        conversationType = listener.getConversationType();
        peerName = listener.getPeerName();
        identifier = listener.getIdentifier();

        // Both requests start once per fragment creation, not once per view creation. Their
        // callbacks fill `userSimpleInfo` and `priceTipsView`.
        loadUserInfo();
        loadPrice();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headBack = (RelativeLayout) findViewByIdCompat(R.id.rl_head_back);
        titleView = (TextView) findViewByIdCompat(R.id.tv_head_title);
        headRight = (ImageView) findViewByIdCompat(R.id.iv_head_right);
        listView = (ListView) findViewByIdCompat(R.id.rv_chat);
        chatInput = (ChatInput) findViewByIdCompat(R.id.cl_chat);

        tipsLayout = (RelativeLayout) findViewByIdCompat(R.id.rl_chat_tips);
        tipsClose = (ImageView) findViewByIdCompat(R.id.iv_tips_close);
        priceTipsView = (TextView) findViewByIdCompat(R.id.tv_price_tips);

        headBack.setOnClickListener(this);
        headRight.setOnClickListener(this);
        tipsClose.setOnClickListener(this);

        // Must run after the lookups above, because it wires `chatInput`, `listView`, `titleView`
        // and `headRight`.
        initChatView();
    }

    private void initChatView() {
        // The presenter gets this fragment as its `ChatView`. `start()` runs last in this method,
        // after the adapter and listeners exist, so early callbacks find the list ready.
        chatPresenter = new ChatPresenter(this, chatId, conversationType, getContext());
        chatInput.setChatView(this);
        chatInput.setActivity(getActivity());
        chatInput.setClickStateListener(this);

        adapter = new MessageAdapter(getHostActivityContext(), R.layout.item_message, messages);
        listView.setAdapter(adapter);
        // With NORMAL transcript mode, the list follows new rows to the bottom only when its last
        // item is already visible.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // A touch on the list collapses the input panel. Returning false lets the
                        // list still scroll and handle long-presses.
                        chatInput.setInputMode(ChatInput.InputMode.NONE);
                        break;
                }

                return false;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstVisible;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // When scrolling stops with the first row at the top, older messages are requested
                // before the oldest shown message; an empty list passes null. `onHistoryMessages`
                // receives the result.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && firstVisible == 0){
                    chatPresenter.loadMessages(messages.size() > 0 ? messages.get(0).getMessage() : null);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Records the first visible index so `onScrollStateChanged` can check it when
                // scrolling stops.
                firstVisible = i;
            }
        });
        // A long-press opens the menu built in `onCreateContextMenu`.
        registerForContextMenu(listView);

        if (conversationType != null) {
            switch (conversationType) {
                case C2C:
                    titleView.setText(peerName);
                    headRight.setImageResource(R.drawable.ic_chat_info);
                    break;
                default:
                    break;
            }
        }
        // Starts the presenter, which then feeds history, new messages and any draft through the
        // `ChatView` callbacks.
        chatPresenter.start();
    }

    @Override
    public void onResumeState() {
        super.onResumeState();
        // Paired with `ChatSessionManager.pause()` in `onPauseCleanup` and `onInputDismissed`, and
        // with `release()` in `onDestroy`.
        ChatSessionManager.resume();
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();
        // Non-empty input is wrapped in a `TextMessage` only to obtain its underlying message for
        // `saveDraft`; an empty box passes null instead.
        if (chatInput.getText().length() > 0) {
            ChatMessage draftMessage = new TextMessage(chatInput.getText());
            //保存草稿
            chatPresenter.saveDraft(draftMessage.getMessage());
        } else {
            chatPresenter.saveDraft(null);
        }
        // Marks the conversation read every time the screen pauses, after the draft is stored.
        chatPresenter.markRead();
        ChatSessionManager.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the two Volley requests below stops their responses from being delivered to
        // this destroyed fragment.
        chatPresenter.stop();

        ChatSessionManager.release();

        if (priceRequest != null) {
            priceRequest.cancel();
            priceRequest = null;
        }
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
            userInfoRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Each check compares view identity and is independent, so one click runs at most the
        // branch for its own view.
        if (v == headBack) {
            handleActivityBack();
        }
        if (v == headRight) {
            switch (conversationType) {
                case C2C:
                    // `userSimpleInfo` stays null until `loadUserInfo` succeeds, so tapping the
                    // icon before then does nothing.
                    if (userSimpleInfo != null) {
                        openUserDetail(userSimpleInfo);
                    }
                    break;
                default:
                    break;
            }
        }
        if (v == tipsClose) {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    // 用户长按listView item时,
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The adapter position is used directly as an index into `messages`. Menu ids are 1
        // delete, 2 resend (failed sends only) and 3 save (images and files only);
        // `onContextItemSelected` switches on the same ids.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ChatMessage message = messages.get(info.position);
        menu.add(0, 1, 0, getString(R.string.chat_del));
        if (message.isSendFailed()){
            menu.add(0, 2, 0, getString(R.string.chat_resend));
        }
        if (message instanceof ImageMessage || message instanceof FileMessage){
            menu.add(0, 3, 0, getString(R.string.chat_save));
        }
    }

    // 用户选中菜单item
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo =(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        ChatMessage message = messages.get(menuInfo.position);
        switch (item.getItemId()) {
            case 1:
                // Delete calls the message's own `remove()` first, then drops the entry at the
                // same position from the list.
                message.remove();
                messages.remove(menuInfo.position);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // Resend removes the failed entry by identity, then sends the same underlying
                // `TIMMessage` again.
                messages.remove(message);
                adapter.notifyDataSetChanged();
                chatPresenter.sendMessage(message.getMessage());
                break;
            case 3:
                message.save();
                break;
            default:
                break;
        }
        // Returns the superclass result rather than true, after handling the item.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // Request codes: 100 camera, 200 gallery, 300 file picker and 400 image preview. Camera
        // and gallery both go through `openImagePreview`, which comes back as 400 carrying "path"
        // and "isOri".
        if (requestCode == 100){
            if (resultCode == Activity.RESULT_OK && photoUri != null){
                openImagePreview(photoUri.getPath());
            }
        }else if (requestCode == 200){
            if (resultCode == Activity.RESULT_OK && data != null) {
                openImagePreview(FileUtil.getFilePath(getContext(),data.getData()));
            }
        }else if (requestCode == 300){
            if (resultCode == Activity.RESULT_OK){
                sendFile(FileUtil.getFilePath(getActivity(),data.getData()));
            }
        }else if (requestCode == 400 && resultCode == Activity.RESULT_OK){
            // The preview's "isOri" flag is passed to `ImageMessage`; it defaults to false when
            // absent.
            boolean isOri = data.getBooleanExtra("isOri", false);
            String path = data.getStringExtra("path");

            //发送图片消息
            File file = new File(path);
            // A missing or zero-length file shows the not-exist toast. The limit is 10*1024*1024 =
            // 10,485,760 bytes, so a 12 MB picture gets the too-large toast instead of being sent.
            if (file.exists() && file.length() > 0){
                if (file.length() > 10*1024*1024){
                    CustomToast.makeText(getContext(),getHostActivityContext().getString(
                            R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                }else{
                    ChatMessage message = new ImageMessage(path, isOri);
                    chatPresenter.sendMessage(message.getMessage());
                }
            }else{
                CustomToast.makeText(getContext(),getHostActivityContext().getString(
                        R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
      * 打开图片预览
      */
    private void openImagePreview(String path){
        // A null path is ignored silently, so no preview opens and nothing is sent.
        if (path != null) {
            Intent intent = new Intent(getHostActivityContext(), ImagePreviewActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, 400);
        }
    }

    /**
     * 发送文件
     */
    private void sendFile(final String path){
        // Uses the same 10,485,760-byte limit as images, but unlike the image path, zero-length
        // files still count as existing and are sent.
        if (path != null) {
            final File file = new File(path);
            if (file.exists()){
                if (file.length() > 10*1024*1024){
                    CustomToast.makeText(getContext(),getHostActivityContext().getString(
                            R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                }else{
                    ChatMessage fileMessage = new FileMessage(path);
                    chatPresenter.sendMessage(fileMessage.getMessage());
                }
            }else{
                CustomToast.makeText(getContext(),getHostActivityContext().getString(
                        R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openUserDetail(UserSimpleInfo simpleInfo) {
        Intent intent = new Intent(getHostActivityContext(), UserDetailsActivity.class);
        // Hands the profile fetched by `loadUserInfo` to the detail screen under the "User_Detail"
        // key.
        intent.putExtra("User_Detail", simpleInfo);
        startActivity(intent);
    }

    @Override
    public void onNewMessage(TIMMessage message) {
        // A null message only refreshes the list, redrawing the existing rows without adding one.
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Messages the factory cannot map come back as null and are dropped.
        ChatMessage chatMessage = MessageFactory.getMessage(message);

        if (chatMessage == null) {
            return;
        }

        if (chatMessage instanceof CustomIMMessage) {
            CustomIMMessage.Type type = ((CustomIMMessage)chatMessage).getType();
            switch (type) {
                // Removing the pending reset before posting it again restarts the 3-second
                // countdown, so a run of typing notices keeps the indicator until 3 s after the
                // last one.
                case TYPING:
                    titleView.setText(getString(R.string.chat_typing));
                    uiHandler.removeCallbacks(resetTitleRunnable);
                    uiHandler.postDelayed(resetTitleRunnable, 3000);
                    break;
                // Among custom messages, only GIFT enters the list; TYPING only changes the title
                // and other types are ignored.
                case GIFT:
                    appendMessage(chatMessage);
                    break;
                default:
                    break;
            }
        } else {
            appendMessage(chatMessage);
        }
    }

    // 把新接受到的消息添加进去
    private void appendMessage(ChatMessage chatMessage) {
        // Each new message is linked to the last one in the list; the first message of an empty
        // list gets null.
        if (messages.size() == 0) {
            chatMessage.setPreviousMessage(null);
        } else {
            chatMessage.setPreviousMessage(messages.get(messages.size() - 1).getMessage());
        }

        // 设置用户标识
        chatMessage.identifier = identifier;
        messages.add(chatMessage);

        adapter.notifyDataSetChanged();
        // Jumps to the newly appended last row.
        listView.setSelection(adapter.getCount() - 1);
    }

    /**
     * 历史消息记录
     * @param msgList :
     */
    @Override
    public void onHistoryMessages(List<TIMMessage> msgList) {
        // Counts the messages actually inserted, not unread ones. Selecting that index after
        // prepending keeps the row that was on top in view: 20 fetched with 3 skipped gives 17
        // inserted and selection 17.
        int unreadC = 0;
        // `msgList` runs newest to oldest, and inserting each kept item at index 0 produces
        // oldest-first order. For example, [C,B,A] becomes [C], then [B,C], then [A,B,C].
        for (int i = 0; i < msgList.size(); i++){
            ChatMessage chatMessage = MessageFactory.getMessage(msgList.get(i));
            // Skips messages the factory cannot map and those with status `HasDeleted`.
            if (chatMessage == null || msgList.get(i).status() == TIMMessageStatus.HasDeleted) continue;
            chatMessage.identifier = identifier;
            if (chatMessage instanceof CustomIMMessage) {
                if (((CustomIMMessage) chatMessage).getType() == CustomIMMessage.Type.TYPING)
                    continue;
                if (((CustomIMMessage) chatMessage).getType() == CustomIMMessage.Type.INVALID)
                    continue;
            }
            //消息需要被保存
            unreadC ++;
            // The previous link is the next entry in `msgList`, which is the older neighbour; the
            // last entry, the oldest of the batch, gets null.
            if (i != msgList.size()-1) {
                chatMessage.setPreviousMessage(msgList.get(i + 1));
                messages.add(0, chatMessage);
            } else {
                chatMessage.setPreviousMessage(null);
                messages.add(0, chatMessage);
            }
        }

        adapter.notifyDataSetChanged();
        listView.setSelection(unreadC);
    }

    @Override
    public void clearMessages() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageSendError(int code, String msg, TIMMessage message) {
        //发送消息失败
        long msgUniqueId = message.getMsgUniqueId();
        for (ChatMessage mMessage:messages){
            if (mMessage.getMessage().getMsgUniqueId() == msgUniqueId){
                switch (code) {
                    // Code 80001 puts the content-rejected text on the message row. Code 120001
                    // shows a fixed toast for custom (gift) messages and opens the recharge dialog
                    // for every other type.
                    case 80001:
                        //发送内容包含敏感词
                        mMessage.setErrorText(getString(R.string.chat_content_bad));
                        adapter.notifyDataSetChanged();
                        break;
                    case 120001:
                        if (mMessage instanceof CustomIMMessage) {
                            Toast.makeText(getContext(), "余额不足，礼物发送失败", Toast.LENGTH_SHORT).show();
                        } else {
                            showRechargeDialog();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onPickImage() {
        //选择图片
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Gallery result arrives as request 200, resolved to a file path by `FileUtil`.
        startActivityForResult(intent, 200);
    }

    @Override
    public void onTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launches only when some activity can handle the capture intent. `photoUri` is written
        // first so that request 100 can find the output file.
        if (intent.resolveActivity(getHostActivityContext().getPackageManager())!=null) {
            final File cameraFile = FileUtil.createFile(FileUtil.FileType.IMG);
            if (cameraFile != null) {
                photoUri = Uri.fromFile(cameraFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onSendText() {
        ChatMessage message = new TextMessage(chatInput.getText());
        // Sends the current input text, then clears the box.
        chatPresenter.sendMessage(message.getMessage());
        chatInput.setText("");
    }

    private void showRechargeDialog() {
        // Confirm closes this dialog and opens the SweetAlert prompt. Calling `show` after the
        // activity has saved its state throws `IllegalStateException`; that exception is caught
        // and printed, so the dialog is simply not shown.
        final ChatRechargeDialog dialog = new ChatRechargeDialog();
        dialog.setConfirmListener(new ChatRechargeDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismissAllowingStateLoss();
                showRechargeConfirm();
            }
        });
        try{
            dialog.show(((AppCompatActivity) listener).getSupportFragmentManager(), ChatRechargeDialog.class.getSimpleName());
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    private void showRechargeConfirm() {
        // Cancel only dismisses the prompt; confirm dismisses it and starts `RechargeActivity`.
        final SweetAlertDialog dialog = new SweetAlertDialog(
                getContext(), 0)
                .setTitleText("去充值？")
                .setCancelText("取消")
                .setConfirmText("确认");
        dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setConfirmClickListener(new SweetAlertDialog
                .OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                dialog.dismissWithAnimation();
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                getContext().startActivity(intent);
            }
        });
        dialog.show();
    }

    @Override
    public void onInputDismissed() {
        // Closing the input panel pauses the session manager, the same as `onPauseCleanup` does.
        ChatSessionManager.pause();
    }

    @Override
    public void onVoiceRecorded(float second, String path) {
        //发送语音
        ChatMessage message = new AudioMessage((long) second, path);
        chatPresenter.sendMessage(message.getMessage());
    }


    @Override
    public void onVoiceBegin() {
        if (conversationType == TIMConversationType.C2C){
        }
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDraftLoaded(TIMMessageDraft draft) {
        //加载草稿
        chatInput.getText().append(TextMessage.buildText(draft.getElems(), getHostActivityContext(), false));
    }

    @Override
    public void onEmojiShow() {

    }

    @Override
    public void onEmojiHide() {

    }

    @Override
    public void onOpenGift(Gift gift) {
        // Gifts are sent only in C2C chats; other conversation types ignore the pick.
        sendGift(gift);
    }

    // 发送礼物
    private void sendGift(Gift gift) {
        if (conversationType == TIMConversationType.C2C) {
            ChatMessage chatMessage = new CustomIMMessage(CustomIMMessage.Type.GIFT, gift);
            chatPresenter.sendMessage(chatMessage.getMessage());
        }
    }

    // 获取用户个人信息
    private void loadUserInfo() {
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }

        // Any previous request is cancelled and the new one is stored in the field. A non-zero
        // state shows the mapped error toast and then calls `onError(null)`, which clears the
        // request without a second network-error toast.
        ApiClient.addRequest(userInfoRequest = ApiClient.getInstance().userInfo(HkApplication.getInstance().getCurrentUserId(), chatId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError e) {
                if (userInfoRequest != null) {
                    userInfoRequest.cancel();
                    userInfoRequest = null;
                }
                if (e != null) {
                    showNetworkError(e);
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                // State 0 means success. A subset of `UserInfo` is copied into a fresh
                // `UserSimpleInfo`; if parsing fails, `userSimpleInfo` keeps its previous value.
                int state = object.optInt("state");
                if (state == 0) {
                    UserInfo info = (UserInfo) AppUtils.fromJson(object.optString("data"), UserInfo.class);
                    if (info != null) {
                        userSimpleInfo = new UserSimpleInfo();
                        userSimpleInfo.uid = info.uid;
                        userSimpleInfo.auth = info.auth;
                        userSimpleInfo.age = info.age;
                        userSimpleInfo.avatar = info.avatar;
                        userSimpleInfo.nickname = info.nickname;
                        userSimpleInfo.sex = info.sex;
                        userSimpleInfo.residual_amount = info.residual_amount;
                    }
                } else {
                    String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                    onError(null);
                }
            }
        }));
    }

    // 用户发送数据警示 价格
    private void loadPrice() {
        if (priceRequest != null) {
            priceRequest.cancel();
        }

        // Same lifecycle as `loadUserInfo`: cancel any old request, store the new one, clear it on
        // error, and treat a non-zero state as an error.
        ApiClient.addRequest(priceRequest = ApiClient.getInstance().chatPrice(HkApplication.getInstance().getCurrentUserId(), chatId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(VolleyError e) {
                if (priceRequest != null) {
                    priceRequest.cancel();
                    priceRequest = null;
                }
                if (e != null) {
                    showNetworkError(e);
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                int state = object.optInt("state");
                if (state == 0) {
                    try {
                        // "data" holds a JSON string that is parsed a second time. A
                        // `JSONException` is only printed, leaving the tip text unchanged.
                        JSONObject dataObj = new JSONObject(object.optString("data"));
                        String price = dataObj.optString("price");
                        priceTipsView.setText("温馨提示：每条信息"+ price + "颗钻石");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String errorMsg = ErrorMessages.getErrorMessage(state, getAppContext());
                    CustomToast.makeText(getHostActivityContext(), errorMsg, 2000).show();
                    onError(null);
                }
            }
        }));
    }
}
