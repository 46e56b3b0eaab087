/*
 * Lets the user edit one text value under a length limit and return it to the caller. The caller
 * passes text_limit, text_content and text_title. The content is shown only as a hint, the limit
 * becomes a length filter, and a watcher shows how many characters are left. Saving returns
 * RESULT_OK and, for the three known titles, the text under nickname_result when the field is not
 * empty.
 */
package com.obdavex.haokanlive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.haokanlive.R;

/**
 * 内容修改界面
 */
public class TextEditActivity extends HkActivity implements View.OnClickListener {

  public static final String TAG = TextEditActivity.class.getSimpleName();
  private RelativeLayout headBackLayout;
  private TextView titleText;
  private TextView saveText;
  private EditText contentEdit;
  private TextView limitText;
  private String initialContent;
  private int textLimit;
  private String titleValue;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_text_edit);
    findViews();
    headBackLayout.setOnClickListener(this);
    saveText.setOnClickListener(this);
    contentEdit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: with a limit of 20 and 5 characters typed, the label shows 还能输入15个字符. This code
        // does not set the label until the first change.
        int total = textLimit;
        int current = contentEdit.getText().length();
        int left = total - current;
        limitText.setText("还能输入" + left + "个字符");
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    Intent intent = getIntent();
    // A missing text_limit gives 0, and LengthFilter(0) then blocks all input.
    textLimit = intent.getIntExtra("text_limit", 0);
    initialContent = intent.getStringExtra("text_content");
    titleValue = intent.getStringExtra("text_title");
    contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(textLimit) });

    applyTexts();
  }

  private void applyTexts() {
    titleText.setText(titleValue);
    // The old value is a hint, not filled-in text, so saving without typing returns no text.
    contentEdit.setHint(initialContent);
  }

  private void findViews() {
    headBackLayout = (RelativeLayout) findView(R.id.rl_head_back);
    titleText = (TextView) findView(R.id.text_edit_header_title);
    saveText = (TextView) findView(R.id.text_edit_header_save);
    contentEdit = (EditText) findView(R.id.et_change);
    limitText = (TextView) findView(R.id.tv_text_edit_limit);
  }

  @Override public void onClick(View v) {
    if (v == headBackLayout) {
      this.finish();
    } else if (v == saveText) {
      Intent intent = new Intent();
      // titleValue decides whether the text is sent back; all three titles use the same
      // nickname_result key.
      if (titleValue.equals("修改昵称")) {
        if (contentEdit.getText().length() != 0) {
          intent.putExtra("nickname_result", contentEdit.getText().toString());
        }
      } else if (titleValue.equals("职业")) {
        if (contentEdit.getText().length() != 0) {
          intent.putExtra("nickname_result", contentEdit.getText().toString());
        }
      } else if (titleValue.equals("个性签名")) {
        if (contentEdit.getText().length() != 0) {
          intent.putExtra("nickname_result", contentEdit.getText().toString());
        }
      }
      // RESULT_OK is set even when no text is attached, so the caller has to check whether the
      // extra is present.
      this.setResult(Activity.RESULT_OK, intent);
      this.finish();
    }
  }
}
