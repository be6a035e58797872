/*
 * Starts the app without logging on and opens the contact screen from the main menu. It checks
 * that the duty phone asks before dialling, and that the support mail carries the device and the
 * app's version.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.contact.ContactActivity;
import dk.telravio.android.control.contact.ContactSupportActivity;

import org.junit.Test;

/** Contacting the company, without logging on. */
public class ContactTest extends AppTest {

    @Test
    public void phoneLinesAskThenDialAndSupportMailCarriesVersionAndDevice() {
        MainActivity main = startApp();
        // Takes one already started intent off the queue so that next finds the contact screen's.
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.contact_wrapper);
        ContactActivity contact = next(main, ContactActivity.class);
        assertEquals("Tlf. 10 00 00 03", text(contact, R.id.contactContentDutyPhone));

        click(contact, R.id.gridDuty);
        assertEquals("Vil du ringe til 10 00 00 03?", alertMessage());
        // Nothing is dialled until the question is answered yes.
        assertNull(shadowOf(contact).getNextStartedActivity());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10 00 00 03", dial.getData().toString());

        click(contact, R.id.gridSupport);
        ContactSupportActivity support = next(contact, ContactSupportActivity.class);
        click(support, R.id.buttonEmail);
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" mobil " + Build.DEVICE));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" Buildversion: 3.95.3 versionskode: 1212"));
    }
}
