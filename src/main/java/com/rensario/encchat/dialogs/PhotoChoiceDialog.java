/*
 * Shows a photo-source chooser built from the select_dialog_item1 layout. Each row is wired to a
 * listener that calls back into the host activity and dismisses. onCreateDialog reads choices only
 * for its size, and a list of three reveals the view-photo row. The width is fixed from
 * dialog_width in onStart.
 */
package com.rensario.encchat.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.rensario.encchat.app.R;

import java.util.ArrayList;

/**
 * Offers take-photo and choose-photo, plus view-photo with exactly three choices. The host
 * activity is a ProfileRegistrationActivity or a ProfileViewActivity (view-photo: only the former).
 */
@SuppressLint("ValidFragment")
public class PhotoChoiceDialog extends SherlockDialogFragment {

	public final static int MODE_ZERO = 0;
	public final static int MODE_ONE = 1;
	public final static int MODE_TWO = 2;

    /**
     * Set by newInstance(title, choices) or the second constructor. The no-argument constructor
     * leaves it empty, which hides the view-photo row.
     */
    public ArrayList<String> choices = new ArrayList<String>();
	public PhotoChoiceDialog() {
        choices = new ArrayList<String>();
	}

    public PhotoChoiceDialog(ArrayList<String> choices){
        this.choices = choices;
    }

    public static PhotoChoiceDialog newInstance(String title) {
        PhotoChoiceDialog fragment = new PhotoChoiceDialog();
        Bundle b = new Bundle();

        b.putString("TITLE", title);
        fragment.setArguments(b);
        return fragment;
    }

    public static PhotoChoiceDialog newInstance(String title, ArrayList<String> choices) {
        PhotoChoiceDialog fragment = new PhotoChoiceDialog();
        Bundle b = new Bundle();

        b.putString("TITLE", title);
        fragment.setArguments(b);
        fragment.choices = choices;
        return fragment;
    }

    public ArrayList<String> getChoices(){
        return choices;
    }

	@Override
	public Dialog onCreateDialog(Bundle saveInstanceState) {

		// set up the dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View textEntryView = inflater.inflate(R.layout.select_dialog_item1, null);

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(textEntryView);
        FrameLayout viewPhotoLayout = (FrameLayout) textEntryView.findViewById(R.id.viewPhoto);

        // the view option is hidden unless there are exactly three choices
        boolean viewMode = !(choices.size() != 2 && choices.size() == 3);

        // With three choices viewMode is false and the row is shown with its listener. With 0, 2
        // or 4 choices it is true and the row is GONE. The null check covers a layout without that
        // row.
        if(viewPhotoLayout != null){
            if(viewMode){
                viewPhotoLayout.setVisibility(View.GONE);
            }else{
                viewPhotoLayout.setVisibility(View.VISIBLE);
                viewPhotoLayout.setOnClickListener(new ViewPhotoClickListener(this));
            }
        }
        // hookup button listeners
        View takePhotoLayout = textEntryView.findViewById(R.id.takePhoto);
        takePhotoLayout.setOnClickListener(new TakePhotoClickListener(this));

        View choosePhotoLayout = textEntryView.findViewById(R.id.choosePhoto);
        choosePhotoLayout.setOnClickListener(new ChoosePhotoClickListener(this));
	
		// The dialog consists only of the custom view, with no builder title or buttons; the rows
		// do the work.
		return builder.create();
	}


	/**
	 * Sets the dialog width from the dimension resource.
	 */
    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if(d != null) {
            int width = (int)getResources().getDimension(R.dimen.dialog_width);
            // Height wraps the content while width comes from the resource. This is set in
            // onStart, once the dialog's window exists.
            d.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

}
