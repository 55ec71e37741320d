/*
 * Turns typed lines into new phone-book contacts. Every line is checked before anything is
 * written, so one bad number stops the whole import with a toast and saves nothing. Only when all
 * lines pass is each contact inserted through the contacts provider, after which a count toast
 * shows and the screen closes.
 */
package com.ralrobex.automaticdial.ui.phone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callenix.library.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.ralrobex.automaticdial.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 添加联系人：每行一个“姓名 号码”或只填号码，保存到手机通讯录
 */
public class ImportListActivity extends BaseActivity {

    /**
     * A number is an optional leading plus, one digit, then digits or hyphens: +86-138-0000
     * passes, while 138a and -138 fail.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\+?[0-9][0-9-]*$");

    private EditText et_import;
    private TextView tv_save;

    @Override
    public int getContentViewId() {
        return R.layout.activity_importlist;
    }

    @Override
    public void initData() {
        setTitle("添加联系人");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        et_import = findViewById(R.id.et_import);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String[]> contacts = new ArrayList<>();
                for (String line : et_import.getText().toString().split("\n")) {
                    // Blank lines and lines of only spaces are skipped, so they neither fail nor
                    // count.
                    line = line.trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    // The last part is the number, whatever comes before it is the name.
                    String[] parts = line.split("[\\s,，]+");
                    // Splitting on spaces, commas or full-width commas turns Li Lei,13800001111
                    // into the parts Li, Lei and 13800001111, so the name becomes Li Lei.
                    String number = parts[parts.length - 1];
                    if (!NUMBER.matcher(number).matches()) {
                        showToastMsg("号码有误：" + line);
                        return;
                    }
                    String name = TextUtils.join(" ", Arrays.copyOf(parts, parts.length - 1));
                    // A line with only a number gets the number as its name. So does a line with a
                    // leading separator such as ,138, whose split gives an empty first part.
                    contacts.add(new String[]{name.isEmpty() ? number : name, number});
                }
                if (contacts.isEmpty()) {
                    showToastMsg("请输入号码");
                    return;
                }
                for (String[] contact : contacts) {
                    addContact(contact[0], contact[1]);
                }
                showToastMsg("已添加" + contacts.size() + "个联系人");
                finish();
            }
        });
    }

    /**
     * One raw contact with a name row and a mobile number row.
     */
    private void addContact(String name, String number) {
        ContentResolver cr = getContentResolver();
        ContentValues values = new ContentValues();
        // Empty values create a bare raw contact for the data rows below to attach to.
        Uri rawContactUri = cr.insert(ContactsContract.RawContacts.CONTENT_URI, values);
        // The new raw contact's id links the two data rows below to it.
        long rawContactId = ContentUris.parseId(rawContactUri);

        // values is reused, so it is cleared before each row to keep keys from the previous insert
        // out.
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        cr.insert(ContactsContract.Data.CONTENT_URI, values);

        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        cr.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
