/*
 * Lets the user edit an image description, starting from the "content" extra if one is passed.
 * Save returns the trimmed text under "comment" with RESULT_OK, while back closes the screen
 * without setting a result.
 */
package com.book.douziit.jinmoer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.book.douziit.jinmoer.R;

public class IvDescActivity extends Activity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvRight;
    private EditText et;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iv_desc);
        content = getIntent().getStringExtra("content");
        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        et = (EditText) findViewById(R.id.et1);
        findViewById(R.id.tvLeftText).setVisibility(View.INVISIBLE);
        tvTitle.setText("输入图片说明");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
        // Without content the field starts empty; the cursor is placed at the end of any text
        // filled in.
        if (content != null) {
            et.setText(content);
            et.setSelection(content.length());
        }
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = et.getText().toString().trim();
                // Whitespace-only input counts as empty because it is trimmed first, so nothing is
                // returned and the screen stays open.
                if (str.length() == 0) {
                    Toast.makeText(IvDescActivity.this, "请先填写说明", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("comment", str);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
