/*
 * Lets the user write an e-mail about a job and send it through the app's service layer, with
 * optional help filling the To and Cc fields from the device contacts. onCreate asks for
 * permission to read contacts. Once it is granted, showSelectContactsButtons shows two picker
 * icons, and their results come back to onActivityResult, which looks up the picked contact's
 * addresses and fills the matching field directly or through a choice dialog. The send menu item
 * validates the four fields and, if they pass, calls sendEmail with the job id from the intent,
 * reporting the server's answer in an alert.
 */
package dk.telravio.android.control.work;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMValidatorUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilStatusViewResponse;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class WorkSendEmailActivity extends BaseActivity
{
    //region Variables and Members

    private static final int REQUESTCODE_TO = 1;
    /**
     * Request codes for the contact picker; onActivityResult uses them to decide whether a picked
     * address goes into the To field or the Cc field.
     */
    private static final int REQUESTCODE_CC = 2;
    /**
     * Job the e-mail belongs to, read from the intent extras and passed unchanged to the send
     * call.
     */
    private int jobid;
    private static final int RC_CONTACTS_PERMISSION = 1001;

    //endregion

    //region Base Methods

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_sendemail);
        // Runs after setContentView because an already granted permission leads straight to
        // showSelectContactsButtons, which looks up the icon views.
        requestReadContacts();
        Bundle extras = getIntent().getExtras();
        jobid = extras.getInt("jobid");
        String opgavenavn = extras.getString("admjobnr");
        String kundenavn = extras.getString("sagsnr");
        initToolbar();
        // The title joins the non-empty names: both give sagsnr/admjobnr, such as 1234/Pump, only
        // one gives that name alone, and none gives an empty title. equals is called on both
        // names, so the extras must contain both strings.
        String title = "";
        if (!kundenavn.equals(""))
        {
            title = title + kundenavn;
            if (!opgavenavn.equals("")) title = title + "/" + opgavenavn;
        }
        else
        {
            if (!opgavenavn.equals("")) title = title + opgavenavn;
        }
        setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_send)
        {
            EditText to = (EditText)findViewById(R.id.editto);
            EditText cc = (EditText)findViewById(R.id.editcc);
            EditText subject = (EditText)findViewById(R.id.editsubject);
            EditText message = (EditText)findViewById(R.id.editmessage);
            // The checks run in order and stop at the first failure, which shows an alert and
            // returns true without sending: the To address must be valid, Cc may be empty but
            // otherwise must be valid, and subject and message must both be non-empty.
            if (!LMValidatorUtils.validateEmail(to.getText().toString()))
            {
                showAlert("Fejlmeddelse", "E-mail adressen er ikke gyldig");
                return true;
            }
            if ((cc.getText().length() != 0) && (!LMValidatorUtils.validateEmail(cc.getText().toString())))
            {
                showAlert("Fejlmeddelse", "Cc adressen er ikke en gyldig e-mail adresse");
                return true;
            }
            if ((subject.getText().length() == 0) || (message.getText().length() == 0))
            {
                showAlert("Fejlmeddelse", "Emne og tekst skal udfyldes");
                return true;
            }
            // After a send the method does not return early but falls through to the base class
            // handler.
            sendEmail(jobid, to.getText().toString(), cc.getText().toString(), subject.getText().toString(), message.getText().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions calls the @AfterPermissionGranted method once all requested permissions
        // are granted, so the icons may be set up twice; repeating it only reassigns the same
        // listener and visibility.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS))
        {
            showSelectContactsButtons();
        }
    }

    @AfterPermissionGranted(RC_CONTACTS_PERMISSION)
    private void requestReadContacts()
    {
        String[] perms = { Manifest.permission.READ_CONTACTS };
        // Without permission the icons are not made visible here and keep the visibility the
        // layout gives them; the request shows the rationale string and reports back under
        // RC_CONTACTS_PERMISSION.
        if (EasyPermissions.hasPermissions(this, perms))
        {
            showSelectContactsButtons();
        }
        else
        {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.rationale_contacts_read),
                    RC_CONTACTS_PERMISSION,
                    perms);
        }
    }

    private void showSelectContactsButtons()
    {
        final ImageView imageviewto = (ImageView)findViewById(R.id.imageviewto);
        final ImageView imageviewcc = (ImageView)findViewById(R.id.imageviewcc);
        // One listener serves both icons and tells them apart by view identity, so only the
        // request code later records which field to fill.
        View.OnClickListener listener = new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                if (view.equals(imageviewto))
                {
                    startActivityForResult(contactPickerIntent, REQUESTCODE_TO);
                }
                if (view.equals(imageviewcc))
                {
                    startActivityForResult(contactPickerIntent, REQUESTCODE_CC);
                }
            }
        };
        imageviewto.setOnClickListener(listener);
        imageviewcc.setOnClickListener(listener);
        imageviewto.setVisibility(View.VISIBLE);
        imageviewcc.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            // Results other than OK, or without data, are ignored, and request codes other than
            // the two picker codes fall through the switch.
            if (data != null)
            {
                switch (reqCode)
                {
                    case (REQUESTCODE_TO):
                    case (REQUESTCODE_CC):
                        String email = "";
                        Cursor cursor = null;
                        List<String> emails = new ArrayList<String>();
                        try
                        {
                            Uri result = data.getData();
                            // The last path segment of the picked contact URI is used as the
                            // contact id for a query over e-mail data rows.
                            String id = result.getLastPathSegment();
                            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{id}, null);
                            int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                            if (cursor.moveToFirst()) {
                                // Collects every address of the contact; email ends up holding the
                                // last one read, which is what the single-address path below
                                // writes.
                                while (!cursor.isAfterLast())
                                {
                                    email = cursor.getString(emailIdx);
                                    emails.add(email);
                                    cursor.moveToNext();
                                }
                            }
                        }
                        catch (Exception e) {}
                        finally
                        {
                            // This block runs even when the lookup threw, for example when data
                            // has no URI. The cursor is closed first, and the field is then filled
                            // from whatever addresses were collected, possibly none.
                            if (cursor != null) {
                                cursor.close();
                            }
                            final CharSequence[] items = emails.toArray(new String[emails.size()]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Vælg en email");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item)
                                {
                                    String selectedValue = items[item].toString();
                                    // reqCode comes from the enclosing call, so the tapped address
                                    // goes to the field whose icon started the pick.
                                    switch (reqCode)
                                    {
                                        case (REQUESTCODE_TO): {
                                            ((EditText)findViewById(R.id.editto)).setText(selectedValue);
                                            break;
                                        }
                                        case (REQUESTCODE_CC):
                                        {
                                            ((EditText)findViewById(R.id.editcc)).setText(selectedValue);
                                            break;
                                        }
                                    }
                                }
                            });
                            AlertDialog emailDlg = builder.create();
                            // More than one address opens the dialog, and exactly one is written
                            // straight into the field. With none, email is still empty, so the
                            // target field is set to an empty string.
                            if (emails.size() > 1)
                            {
                                emailDlg.show();
                            }
                            else
                            {
                                switch (reqCode)
                                {
                                    case (REQUESTCODE_TO):
                                        ((EditText)findViewById(R.id.editto)).setText(email);
                                        break;
                                    case (REQUESTCODE_CC):
                                        ((EditText)findViewById(R.id.editcc)).setText(email);
                                        break;
                                }
                            }
                            if (email.length() > 0)
                            {
                                email = "";
                            }
                        }
                        break;
                }
            }
        }
    }

    private void sendEmail(int jobid, String receiver, String cc, String subject, String message)
    {
        CallBack cBack = new CallBack<MobilStatusViewResponse>() {
            public void onSuccess(MobilStatusViewResponse response)
            {
                // Status 0 is reported as sent, and any other code shows the server's message; the
                // form is left filled in either case.
                if (response.getStatuscode() == 0)
                {
                    showAlert("Meddelelse", "E-mail afsendt");
                }
                else
                {
                    showAlert("Fejlmeddelelse", response.getStatusmessage());
                }
            }
        };
        Services.getInstance().SendEmail(jobid, receiver, cc, subject, message, cBack, this);
    }

    /**
     * Shows a one-off LMAlert; both the validation checks and the send result report through it.
     */
    private void showAlert(String title, String message)
    {
        LMAlert alert = new LMAlert(this, title, message);
        alert.show();
    }

    //endregion

    //region Data Methods
    private void getContact(int reqCode)
    {
        // Starts the same contacts picker as the icon listener, but with the caller's request
        // code, so the result arrives in onActivityResult under that code.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, reqCode);
    }
    //endregion
}
