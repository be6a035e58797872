package dk.telravio.android.control.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMFileUtils;
import dk.telravio.android.fwk.LMImageUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilMediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Adds a picture to the work note given by the "WorkId" extra. The picture is taken with the
 * camera or chosen from the gallery, scaled down, shown, and uploaded with its description. After
 * the upload the screen closes with RESULT_OK, and the work note reloads its media list.
 */
public class ChoosePictureActivity extends BaseActivity {

    private static final int REQUEST_TAKE_PICTURE = 1;
    private static final int REQUEST_CHOOSE_PICTURE = 2;
    private static final int RC_CAMERA_PERMISSION = 3;
    private static final String STATE_PHOTO_PATH = "photoPath";
    private static final String STATE_SCALED_PATH = "scaledPath";

    private int workId;
    /** The file the camera writes into. */
    private String photoPath;
    /** The scaled picture that is shown and uploaded. */
    private String scaledPath;

    private ImageView preview;
    private EditText description;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_picture);
        initToolbar();
        setTitle(getString(R.string.choose_picture_title));

        workId = getIntent().getExtras().getInt("WorkId");
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
            scaledPath = savedInstanceState.getString(STATE_SCALED_PATH);
        }

        preview = (ImageView) findViewById(R.id.picturePreview);
        description = (EditText) findViewById(R.id.pictureDescription);
        sendButton = (Button) findViewById(R.id.btnSendPicture);

        findViewById(R.id.btnTakePicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.btnChoosePicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startForResult(intent, REQUEST_CHOOSE_PICTURE);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPicture();
            }
        });
        showPreview();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_PATH, photoPath);
        outState.putString(STATE_SCALED_PATH, scaledPath);
    }

    /**
     * EasyPermissions calls this again once the camera permission is granted.
     */
    @AfterPermissionGranted(RC_CAMERA_PERMISSION)
    public void takePicture() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), RC_CAMERA_PERMISSION, Manifest.permission.CAMERA);
            return;
        }
        try {
            File photoFile = LMFileUtils.createImageFile(this);
            photoPath = photoFile.getAbsolutePath();
            // The camera app writes through the FileProvider, which covers the pictures folder.
            Uri photoUri = FileProvider.getUriForFile(this, "dk.telravio.android.fileProvider", photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startForResult(intent, REQUEST_TAKE_PICTURE);
        } catch (IOException | IllegalArgumentException e) {
            showError();
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            new LMAlert(this, getString(R.string.dialog_title_error), getString(R.string.choose_picture_no_app)).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PICTURE && photoPath != null) {
                new File(photoPath).delete();
            }
            return;
        }
        try {
            if (requestCode == REQUEST_TAKE_PICTURE) {
                scaledPath = scale(photoPath);
                new File(photoPath).delete();
            } else if (requestCode == REQUEST_CHOOSE_PICTURE && data != null && data.getData() != null) {
                // The chosen picture is copied to a file first, as the scaling reads a file path.
                File copy = LMFileUtils.createImageFile(this);
                InputStream in = getContentResolver().openInputStream(data.getData());
                if (in == null) throw new IOException("No picture at " + data.getData());
                OutputStream out = new FileOutputStream(copy);
                try {
                    LMFileUtils.copyStream(in, out);
                } finally {
                    in.close();
                    out.close();
                }
                try {
                    scaledPath = scale(copy.getAbsolutePath());
                } finally {
                    copy.delete();
                }
            }
        } catch (IOException | RuntimeException e) {
            // A file that is no picture fails in the scaling, as nothing can be decoded from it.
            scaledPath = null;
            showError();
        }
        showPreview();
    }

    private String scale(String path) throws IOException {
        return LMImageUtils.getScaledImageFilepath(path, LMImageUtils.THREE_POINT_TWO_MP, LMImageUtils.JPEG_QUALITY_MEDIUM, this);
    }

    private void showPreview() {
        boolean hasPicture = scaledPath != null && new File(scaledPath).exists();
        if (hasPicture) {
            preview.setImageBitmap(BitmapFactory.decodeFile(scaledPath));
        } else {
            preview.setImageResource(R.drawable.ic_no_picture);
        }
        sendButton.setEnabled(hasPicture);
    }

    private void showError() {
        new LMAlert(this, getString(R.string.dialog_title_error), getString(R.string.choose_picture_error)).show();
    }

    private void sendPicture() {
        MobilMediaFile mediaFile = new MobilMediaFile();
        mediaFile.setArbejdsseddelId(workId);
        mediaFile.setUniktId(UUID.randomUUID().toString());
        mediaFile.setType(LMEnumUtils.MobilMediaFileTypes.BILLED.getValue());
        mediaFile.setNavn(new File(scaledPath).getName());
        mediaFile.setBeskrivelse(description.getText().toString().trim());

        // Disabled while the upload runs, so one picture is not sent twice.
        sendButton.setEnabled(false);
        CallBack<Void> callBack = new CallBack<Void>() {
            @Override
            public void onSuccess(Void res) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public boolean onError(Exception ex) {
                sendButton.setEnabled(true);
                return false;
            }
        };
        Services.getInstance().sendMedie(mediaFile, scaledPath, callBack, this);
    }
}
