/*
 * Starts a helper activity for a result. The helper finishes immediately with RESULT_OK, returning
 * its own launching intent with a null "barcode" extra. onActivityResult only passes the result to
 * the superclass.
 */
package dk.telravio.android.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import dk.telravio.android.control.fragments.AbstractFragment;

public class TestFragment extends AbstractFragment {


    static class MyActivity extends Activity{
        static final String SCANNED_BARCODE_RESULT = "barcode";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent result = getIntent();

            result.putExtra("barcode", (String)null);

            setResult(Activity.RESULT_OK, result);
            finish();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void init() {
        // Request code 0 is the only request this fragment starts.
        startActivityForResult(new Intent(getActivity(), MyActivity.class), 0);
    }
}
