/*
 * Lets the user edit a nickname passed in through the nick extra and hands the result back to the
 * caller rather than saving it. A submit click trims the text and rejects an empty result with a
 * toast. Otherwise it returns the nickname as the nick extra with RESULT_OK and closes the page.
 */
package com.garnevex.wallet.module.user.info;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.view.EditTextClearHelper;

/**
 * 修改昵称页
 */
public class ModifyNickActivity extends TitleBarActivity implements View.OnClickListener {

    private EditTextClearHelper nickInput;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_modify_nick);

        initViews();
    }

    private void initViews() {
        setAbTitle("设置昵称");

        nickInput = new EditTextClearHelper((EditText) findViewById(R.id.personal_modify_nick_form),
                (ImageView) findViewById(R.id.personal_modify_nick_clear));
        Intent intent = getIntent();
        // getStringExtra yields null when the caller sent no nick extra.
        nickInput.setText(intent.getStringExtra("nick"));

        submitButton = (TextView) findViewById(R.id.personal_modify_nick_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Trimming first makes input of only spaces count as empty: "  " is rejected, while "
            // Tom " returns "Tom".
            String nick = nickInput.getText().trim();
            if (TextUtils.isEmpty(nick)) {
                ToastUtils.showShort("请输入昵称");
            } else {
                // The class named here only labels the result intent; setResult delivers it to
                // whichever activity started this one for a result.
                Intent intent = new Intent(this, PersonalInfoActivity.class);
                intent.putExtra("nick", nick);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
