/*
 * Shows a form for creating a board category, using an icon, an ID, a title and a description.
 * Tapping the icon area starts a crop screen that writes its output to a fixed temp file. When
 * that screen returns OK, onActivityResult loads the same file into the preview and stores its Uri
 * in iconUri. The confirm button requires that Uri before it will submit. It then calls
 * forumDaemon.createBoardCategory and keeps a loading dialog up until the future completes.
 */
package com.obtazo.curry.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obtazo.curry.BaseFragment;
import com.obtazo.curry.CurryManagers;
import com.obtazo.curry.R;
import com.obtazo.curry.util.CurryUIs;
import com.obtazo.curry.util.crop.CropImageActivity;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class CreateBoardCategoryFragment extends BaseFragment{

	/**
	 * Request code used to start the crop screen; onActivityResult switches on it to recognise
	 * that result.
	 */
	private final static int SELECT_ICON = 0;

	/**
	 * Stays null until a crop returns RESULT_OK, and the confirm handler refuses to submit while
	 * it is null.
	 */
	private Uri iconUri;
	private ImageView iconImageView;
	private View selectIconBtn;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case SELECT_ICON:
				File tempBoardIcon = getTempBoardIcon();
				iconUri =  Uri.fromFile(tempBoardIcon);
				// Every crop writes to the same temp file, so the Uri never changes, and ImageView
				// skips reloading when given a Uri equal to its current one; clearing it first
				// forces the new image to be read.
				iconImageView.setImageURI(null);
				iconImageView.setImageURI(iconUri);
				selectIconBtn.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Always resolves the same file name, so the path given to the crop screen is the one read
	 * back in onActivityResult, and each new crop overwrites the previous icon.
	 */
	private File getTempBoardIcon() {
	    return CurryManagers.curryFileService.getTempFile("temp_board_category_icon.jpg");
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_board_category, container, false);  
		final EditText titleEditText = (EditText) view.findViewById(R.id.titleEditText);
		final EditText descriptionEditText = (EditText) view.findViewById(R.id.descriptionEditText);
		final EditText boardCategoryIdEditText = (EditText) view.findViewById(R.id.boardCategoryIdEditText);
		iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
		selectIconBtn = view.findViewById(R.id.selectIconBtn);
		View selectBoardIconView = view.findViewById(R.id.selectIconView);
		selectBoardIconView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final File tempFile = getTempBoardIcon();
				// The temp file is passed as the crop output target, which is why onActivityResult
				// needs no data from the returned Intent.
				Intent intent = CropImageActivity.createStartActivityIntent(getActivity(), 1,1, 300, 300, Bitmap.CompressFormat.JPEG.toString(), tempFile);
				startActivityForResult(intent, SELECT_ICON);
			}
		});
		Button confirmCreateBoardBtn = (Button) view.findViewById(R.id.confirmCreateBtn);
		confirmCreateBoardBtn.setOnClickListener(v-> {
			final String title = titleEditText.getText().toString();
			final String description = descriptionEditText.getText().toString();
			final String boardCategoryId = boardCategoryIdEditText.getText().toString();
			// Checks run in this order (icon, ID, title, description length), and only the first
			// failing check shows a toast.
			if(iconUri == null){
				CurryUIs.showToast(getActivity(), "icon is required");
			}else if(StringUtils.isBlank(boardCategoryId)){
				CurryUIs.showToast(getActivity(), "ID is required");
			}else if(StringUtils.isBlank(title)){
				CurryUIs.showToast(getActivity(), "title is required");
			}else if(descriptionEditText.getLineCount() > 50){
				CurryUIs.showToast(getActivity(), "description must <= 50 words");
			}else {
			    // dialog id 4: loading dialog
			    showDialog(4);
			    // On success the host activity finishes. On any Exception a toast shows it.
			    // whenComplete removes the loading dialog in both cases.
			    addToSession(CurryManagers.forumDaemon.createBoardCategory(boardCategoryId, title, description, iconUri))
			        .consume((boardCategory) ->{
				        	getActivity().finish();
				        })
				    .consumeError(Exception.class, (e) -> {
				    	CurryUIs.showToast(getActivity(),e);
				    })
				    .whenComplete(() -> removeDialog(4));
			}
		});
		return view;  	
	}
}
