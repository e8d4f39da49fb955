/*
 * Lists the entries of one folder, given as the fragment's path argument, and passes the tapped
 * File to FileChooserActivity.onFileSelected. onActivityCreated builds two lists in one pass:
 * mFiles holds the File objects and a name list feeds the adapter, so a row's position indexes
 * both.
 */
package com.ipaulpro.afilechooser;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one folder, folders first, then files, each by name. In the folder modes only folders are
 * listed. A tap hands the File to FileChooserActivity.onFileSelected.
 */
public class FileListFragment extends ListFragment {
	/**
	 * Kept in the same order as the adapter rows, so onListItemClick can find the tapped File by
	 * its position.
	 */
	private List<File> mFiles = new ArrayList<File>();

	/**
	 * Path and mode go into the arguments Bundle so a recreated fragment gets them back.
	 */
	public static FileListFragment newInstance(String path, String fileMode) {
		FileListFragment fragment = new FileListFragment();
		Bundle args = new Bundle();
		args.putString(FileChooserActivity.PATH, path);
		args.putString("FileMode", fileMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String fileMode = getArguments().getString("FileMode");
		// BackupFolder and GraphicFolder list folders only; any other mode, or none, lists files
		// too.
		boolean foldersOnly = "BackupFolder".equals(fileMode) || "GraphicFolder".equals(fileMode);
		File[] files = new File(getArguments().getString(FileChooserActivity.PATH)).listFiles();
		// listFiles returns null when the path is not a readable folder; the list then stays
		// empty.
		if (files == null)
			files = new File[0];
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory())
					return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		List<String> names = new ArrayList<String>();
		for (File file : files) {
			// Hidden entries are never listed, and in the folder modes plain files are skipped as
			// well.
			if (file.isHidden() || (foldersOnly && !file.isDirectory()))
				continue;
			mFiles.add(file);
			names.add(file.getName());
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((FileChooserActivity) getActivity()).onFileSelected(mFiles.get(position));
	}
}
