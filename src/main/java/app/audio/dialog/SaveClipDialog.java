/*
 * Collects a file name and ringtone type for the current trim result and starts saving it.
 * onCreateView picks the extension, .mp3 when fading is enabled and otherwise the source's own,
 * then calls selectType for the default type, which proposes a free name. The type menu calls
 * selectType again on each choice. On OK inside an AudioTrimActivity, the clip goes straight to
 * AudioClipper when no effect or speed change applies. Otherwise it is split into a list of
 * AudioSource pieces, which goes to an AudioSaveDialog along with the effect values. Touches
 * outside the save layout dismiss the dialog.
 */
package app.audio.dialog;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.activity.AudioTrimActivity;

import app.audio.clip.AudioClipper;
import app.audio.clip.ClipManager;
import lib.core.app.audio.edit.ClipSegment;
import lib.core.app.audio.edit.ClipSource;
import app.platform.FileUtils;
import app.platform.ToastUtils;
import app.ringtone.dialog.ThemedDialogFragment;
import app.ringtone.menu.RingtoneTypeMenu;
import app.text.StringHelper;
import privacy.ViewUtils;
import ui.skin.SkinApplier;
import ui.skin.SkinStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mix.music.djing.remix.song.R;

public class SaveClipDialog extends ThemedDialogFragment implements View.OnClickListener, RingtoneTypeMenu.Listener {
    public TextView typeText;
    public EditText saveEdit;
    public String extension;
    /**
     * Type passed to the save; 8 matches the default selectType call in onCreateView, and each
     * menu choice replaces it.
     */
    public int audioType = 8;
    public Audio audio;
    /**
     * Read from the arguments; when true the output is always written as .mp3.
     */
    public boolean enableFade;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dialog_button_ok:
            {
                String name = ViewUtils.getText(saveEdit, false);
                // An empty name stops here and keeps the dialog open.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(activity, R.string.filename_null);
                    return;
                }
                // Question marks become underscores and the chosen extension is appended, e.g.
                // name a?b with extension .mp3 gives a_b.mp3 in the save directory.
                String path = ViewUtils.getSaveDirectory() + name.replace("?", "_") + extension;
                // An existing file stops the save without dismissing, so the user can edit the
                // name.
                if (FileUtils.exists(path))
                {
                    AppCompatActivity activity = this.activity;
                    ToastUtils.showMessage(activity, 1, activity.getResources().getString(R.string.file_exists));
                    return;
                }
                else
                {
                    BActivity trimActivity = this.activity;
                    if (trimActivity instanceof AudioTrimActivity)
                    {
                        AudioTrimActivity activity = (AudioTrimActivity) trimActivity;
                        int audioType = this.audioType;
                        Objects.requireNonNull(activity);
                        String fileName;
                        if (TextUtils.isEmpty(name)) fileName = name;
                        else fileName = name.replace("?", "_");
                        ClipManager manager = ClipManager.getInstance();
                        float fadeIn = activity.fadeIn;
                        float fadeOut = activity.fadeOut;
                        float volume = activity.volume;
                        float speed = activity.speed;
                        ClipSource clipSource = activity.waveView.getSoundFile();
                        int duration = activity.currentAudio.duration;
                        int leftClipPosition = activity.waveView.getLeftClipPosition();
                        int rightClipPosition = activity.waveView.getRightClipPosition();
                        int editMode = activity.editModeView.getCurrentMode();
                        // The count is 1 when the current audio has clip info, and that alone
                        // forces the effect path below.
                        int visibleRegionCount = activity.currentAudio.clipInfo != null ? 1 : 0;
                        Objects.requireNonNull(manager);
                        if (clipSource == null) {
                            ToastUtils.showMessage(activity, 0, activity.getResources().getString(R.string.invalid_file));
                        } else {
                            // An effect means fades in mode 1, any clip info, or a volume other
                            // than 1; speed is checked separately, and any value other than 1 also
                            // takes the effect path.
                            boolean hasAudioEffect = editMode == 1 && (fadeIn > 0 || fadeOut > 0)
                                    || visibleRegionCount != 0
                                    || volume != 1;
                            if (!hasAudioEffect && speed == 1.0f) {
                                // Plain path: the manager's segment list is copied into a new list
                                // before being handed to the task.
                                AudioClipper.RecordTask submission = new AudioClipper.RecordTask();
                                submission.segments = new ArrayList<>(manager.segments);
                                submission.source = clipSource;
                                submission.length = duration;
                                submission.start = leftClipPosition;
                                submission.end = rightClipPosition;
                                submission.mode = editMode;
                                submission.title = fileName;
                                submission.quality = audioType;
                                AudioClipper.getInstance().submit(activity, submission);
                            } else {
                                ArrayList<AudioSource> sourceList;
                                // Mode 3 keeps the whole source and splices the segments in at the
                                // right marker; pieces are (path, start, length), so duration
                                // 10000 and right 4000 give (0,4000), each segment, then
                                // (4000,6000).
                                if (editMode == 3)
                                {
                                    String leadPickupKey = clipSource.getPath();
                                    List<ClipSegment> clipSegments = manager.segments;
                                    sourceList = new ArrayList<>();
                                    sourceList.add(new AudioSource(leadPickupKey, 0, rightClipPosition));
                                    for (ClipSegment clipSegment : clipSegments)
                                        sourceList.add(new AudioSource(clipSegment.source.getPath(), clipSegment.start, clipSegment.length));
                                    sourceList.add(new AudioSource(leadPickupKey, rightClipPosition, duration - rightClipPosition));
                                }
                                else
                                {
                                    String leadPickupKey = clipSource.getPath();
                                    // Mode 1 keeps only the part between the markers; other modes
                                    // drop that part and keep what lies before the left marker and
                                    // after the right one, e.g. left 2000, right 5000 and duration
                                    // 10000 give (0,2000) and (5000,5000).
                                    boolean isPause = editMode == 1;
                                    sourceList = new ArrayList<>();
                                    AudioSource tempAudioSource = null;
                                    if (isPause) tempAudioSource = new AudioSource(leadPickupKey, leftClipPosition, rightClipPosition - leftClipPosition);
                                    else {
                                        sourceList.add(new AudioSource(leadPickupKey, 0, leftClipPosition));
                                        tempAudioSource = new AudioSource(leadPickupKey, rightClipPosition, duration - rightClipPosition);
                                    }
                                    sourceList.add(tempAudioSource);
                                }
                                // Effect path: the pieces and effect values reach an
                                // AudioSaveDialog through its arguments under these keys.
                                AudioSaveDialog task = new AudioSaveDialog();
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("sourceList", sourceList);
                                bundle.putString("fileName", fileName);
                                bundle.putFloat("fadeIn", fadeIn);
                                bundle.putFloat("fadeOut", fadeOut);
                                bundle.putFloat("volume", volume);
                                bundle.putFloat("speed", speed);
                                bundle.putInt("audioType", audioType);
                                task.setArguments(bundle);
                                task.show(activity.getSupportFragmentManager(), null);
                            }
                        }
                        // startTime gets the current time only when mode 1 has a fade or the
                        // volume is not 1, and 0 otherwise; it reads the activity's fields again
                        // rather than the locals above.
                        activity.startTime = activity.editModeView.getCurrentMode() == 1 && (activity.fadeIn > 0 || activity.fadeOut > 0 || activity.volume != 1) ? System.currentTimeMillis() : 0L;
                    }
                }
            }
            // The OK case has no break, so a started save falls through here and closes the
            // dialog; the early returns above skip this.
            case R.id.dialog_button_cancel:
            {
                dismiss();
                break;
            }
            case R.id.ringtone_type:
            {
                // The keyboard is hidden before the type menu opens anchored at the tapped view;
                // the menu reports back through selectType.
                ViewUtils.hideSoftInput(saveEdit, activity);
                RingtoneTypeMenu menu = new RingtoneTypeMenu(activity, this);
                menu.show(v);
                break;
            }
        }
    }

    /**
     * Proposes a name of the form label_audioName in the save directory, then appends _1, _2 and
     * so on until no file with that name and extension exists. For example, if label_song exists
     * but label_song_1 does not, the field gets label_song_1. The index is a string resource that
     * serves both as the visible label and as the name prefix.
     */
    public void selectType(int type, int index)
    {
        audioType = type;
        typeText.setText(index);
        String newPath = ViewUtils.getSaveDirectory();
        String baseName = getString(index) + "_" + audio.name;
        String filePath = StringHelper.newBuilder(newPath, baseName).append(extension).toString();
        int i = 1;
        String tempName = baseName;
        while (new File(filePath).exists())
        {
            tempName = baseName + "_" + i;
            filePath = StringHelper.newBuilder(newPath, tempName).append(extension).toString();
            i++;
        }
        saveEdit.setText(tempName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            this.audio = bundle.getParcelable("audio");
            enableFade = bundle.getBoolean("enableFade");
        }
        if (audio == null)
            audio = Audio.createDefault();
        View view = inflater.inflate(R.layout.dialog_save_clip, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        saveEdit = view.findViewById(R.id.save_edit);
        ViewUtils.setMaxLength(saveEdit, 100);
        typeText = view.findViewById(R.id.ringtone_type);
        typeText.setOnClickListener(this);
        // Must be set before selectType, which uses it to test for existing files.
        extension = enableFade ? ".mp3" : FileUtils.getExtension(audio.path, true);
        selectType(8, R.string.ring_type_0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View saveLayout = view.findViewById(R.id.save_layout);
        SkinStyle style = SkinApplier.getInstance().getStyle();
        saveLayout.setBackground(style.getBackgroundDrawable());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch outside the save layout's measured bounds closes the dialog and is
                // consumed; touches inside are not consumed.
                if (motionEvent.getX() < saveLayout.getX() || motionEvent.getY() < saveLayout.getY()
                        || motionEvent.getX() > saveLayout.getX() + saveLayout.getMeasuredWidth()
                        || motionEvent.getY() > saveLayout.getY() + saveLayout.getMeasuredHeight()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getHeight(Configuration configuration) {
        // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT.
        return -1;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Hides the keyboard that the edit field may have opened.
        ViewUtils.hideSoftInput(saveEdit, activity);
    }

    @Override
    public Drawable createBackground() {
        // The transparent background leaves the skinned save layout as the only visible panel.
        return new ColorDrawable(Color.TRANSPARENT);
    }

}
