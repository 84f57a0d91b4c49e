/*
 * Shows the backup files of one backup type in a list, runs an import when a row is tapped, and
 * starts a new export from the backup buttons. A long press or the select-all checkbox switches
 * the list into selection mode, where taps toggle rows and the share and delete buttons act on the
 * checked rows. The adapter reports its file count through onFilesCounterChange, and ExportTask
 * reports each finished backup through onBackupComplete. Selection state lives in two places that
 * must stay in step: selected_counter here and adapter.mCheckStates in the adapter. A host can
 * observe the button clicks through BackUpViewClick.
 */
package com.cydanix.backup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.backup.systembackup.exporter.BookmarkExporter;
import com.cydanix.backup.systembackup.exporter.CallLogExporter;
import com.cydanix.backup.systembackup.exporter.ContactsExporter;
import com.cydanix.backup.systembackup.exporter.ExportTask;
import com.cydanix.backup.systembackup.exporter.SettingsExporter;
import com.cydanix.backup.systembackup.parser.ImportTask;
import com.cydanix.backup.util.AppPreference;
import com.cydanix.backup.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AllBackupFragment extends Fragment implements View.OnClickListener, AllBackupAdapter.onCountComplete,
		ExportTask.onBackupComplete {

	public static final int API_LEVEL = Build.VERSION.SDK_INT;
	/**
	 * Global flags and the storage directory are static, so every instance and other classes share
	 * them; DIR is refreshed from preferences in onCreate.
	 */
	public static boolean CANHAVEROOT = false;
	public final static Uri SMS_URI = Uri.parse("content://sms");
	public static File DIR;
	private ListView backup_list;
	private CheckBox btn_selectall;
	private ImageButton btn_share, btn_delete;
	private TextView txt_backupname;
	private View relativeLayoutForHeader;
	/**
	 * Points to the most recently created fragment, assigned in onCreate.
	 */
	public static AllBackupFragment INSTANCE = null;
	private ProgressDialog importDialog, exportDialog;
	private Button btn_backup, btn_first_backup;
	public AllBackupAdapter adapter;
	private TextView total_backups, no_backup_msg;
	private LinearLayout no_backup_layout;
	private RelativeLayout backup_layout;
	private AlertDialog deleteFileDialog, overridewarning, onbackupComplete;
	private Typeface typeface;
	/**
	 * selected_counter is the number of checked rows and drives the header title; nameId and
	 * backupType pick what the adapter lists and which strings are shown.
	 */
	private int selected_counter,nameId,backupType;
	/**
	 * Filled by getList with the adapter positions of the checked rows, in the same order as the
	 * returned files.
	 */
	private ArrayList<Integer> selected_pos = new ArrayList<Integer>();
	private List<File> backup_cmplte_file = new ArrayList<File>();
	/**
	 * True while selection mode was entered by a long press; unticking select-all then keeps the
	 * selector open instead of leaving selection mode.
	 */
	private boolean islongclick = false;
	private BackUpViewClick backUpViewClick;

	public static AllBackupFragment newInstance() {
		AllBackupFragment detailFragment = new AllBackupFragment();
		Bundle args = new Bundle();
		detailFragment.setArguments(args);
		return detailFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DIR and INSTANCE are reset on every onCreate, so the storage location is read again each
		// time the fragment is created.
		DIR = new File(AppPreference.getInstance(getContext()).getStorageLocation());
		typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/simple.ttf");
		INSTANCE = this;
		// The type is fixed to the ContactsExporter constants here; the adapter built in
		// onViewCreated and all messages that use getBackupName depend on these two values.
		nameId=ContactsExporter.NAMEID;
		backupType= ContactsExporter.ID;
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.allbackup, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		islongclick = false;
		total_backups = (TextView) view.findViewById(R.id.total_backups);
		no_backup_msg = (TextView) view.findViewById(R.id.no_backup_msg);
		no_backup_layout = (LinearLayout) view.findViewById(R.id.no_backup_layout);
		relativeLayoutForHeader = view.findViewById(R.id.relativeLayoutForHeader);
		backup_layout = (RelativeLayout) view.findViewById(R.id.backup_layout);
		btn_share = (ImageButton) view.findViewById(R.id.btn_share);
		btn_delete = (ImageButton) view.findViewById(R.id.btn_delete);
		// The adapter must exist before initViews, which binds it to the list view, and it calls
		// back into this fragment as its onCountComplete listener.
		adapter = new AllBackupAdapter(getActivity(), this,nameId,backupType);
		initViews(view);
		setPageTitle(0);

	}

	@SuppressLint("NewApi")
	private void shareFiles(List<File> share_backup_files) {
		// The subject reads "All" when one file is shared and uses the backup type's name only
		// when more than one is shared.
		String title = "All";
		if (share_backup_files.size() > 1) {
			title = getString(Utility.getBackupName(backupType));
		}
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		share_intent.setType("application");
		share_intent.putExtra(Intent.EXTRA_SUBJECT, title + " Backup Files");
		share_intent.setType("text/xml");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File file : share_backup_files) {
			// Each file is made world-readable before its file URI is added, so the receiving app
			// can open it.
			file.setReadable(true, false);
			uris.add(Uri.fromFile(file));
		}
		share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(share_intent, this.getString(R.string.share)));
	}

	private void initViews(View view) {
		backup_list = (ListView) view.findViewById(R.id.backup_list);
		btn_selectall = (CheckBox) view.findViewById(R.id.btn_selectall);
		txt_backupname = (TextView) view.findViewById(R.id.txt_backupname);
		btn_backup = (Button) view.findViewById(R.id.btn_backup);
		btn_first_backup = (Button) view.findViewById(R.id.btn_first_backup);
		backup_list.setAdapter(adapter);
		btn_backup.setOnClickListener(this);
		btn_selectall.setOnCheckedChangeListener(selectallListner);
		btn_share.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_first_backup.setOnClickListener(this);

		backup_list.setOnItemClickListener(importlistener);
		// A long press enters selection mode and marks the pressed row. The file's checked state
		// in mCheckStates is not set here and selected_counter is not changed.
		backup_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				islongclick = true;
				enableSelection();
				AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
				holder.row_selector.setSelected(true);
				adapter.notifyDataSetChanged();
				return false;
			}
		});

	}

	/**
	 * Ticking select-all checks every row and sets the counter to the adapter count. Unticking
	 * clears every row and leaves selection mode unless it was entered by a long press.
	 */
	CompoundButton.OnCheckedChangeListener selectallListner = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			if (isChecked) {
				enableSelection();
				selected_counter = adapter.getCount();
			} else {
				selected_counter = 0;
				if (!islongclick)
					disableSelection();
			}
			setPageTitle(selected_counter);
			adapter.fillCheckbox(isChecked);
			forwardClick(view);
		}
	};

	public interface BackUpViewClick{
		public void onViewClick(View view);
	}
	/**
	 * The default item listener in normal mode: tapping a row imports that file. The shared
	 * progress dialog is reset before each run.
	 */
	AdapterView.OnItemClickListener importlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
			if (importDialog == null)
				importDialog = new ProgressDialog(getActivity());
			checkProgressDialog(importDialog);
	           new ImportTask(importDialog,adapter.files.get(position), holder.backup_count).execute();
		}
	};

	AdapterView.OnItemClickListener selectlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectRow(view, position);
		}
	};

	/**
	 * Toggles one row and keeps the counter and the select-all checkbox in step. For example, with
	 * 3 rows and 2 checked, checking the third makes the counter 3, and 3 >= 3 ticks select-all.
	 */
	private void selectRow(View view, int position) {
		AllBackupAdapter.AllBackupHolder holder = (AllBackupAdapter.AllBackupHolder) view.getTag();
		boolean checkState;
		if (!holder.row_selector.isSelected()) {
			checkState = true;
		} else {
			checkState = false;
		}
		// The adapter's check array is what getList reads, so it is written along with the visual
		// selected state.
		adapter.mCheckStates[position] = checkState;
		holder.row_selector.setSelected(checkState);
		if (checkState)
			selected_counter++;
		else
			selected_counter--;
		setPageTitle(selected_counter);

		// The listener is detached while the checkbox state is set, so selectallListner does not
		// fire and refill every row.
		btn_selectall.setOnCheckedChangeListener(null);
		btn_selectall.setChecked(selected_counter >= adapter.getCount());
		btn_selectall.setOnCheckedChangeListener(selectallListner);

	}

	/**
	 * Leaves selection mode first, then runs an export with this fragment as the completion
	 * callback, which leads to onBackupComplete.
	 */
	private void takeBackup(int type) {
		disableSelection();
		if (exportDialog == null)
			exportDialog = new ProgressDialog(getActivity());
		checkProgressDialog(exportDialog);
		startExport(new ExportTask(adapter,exportDialog,this,getActivity(),type));
	}

	/**
	 * Resets a reused progress dialog to a horizontal bar from 0 to 100 with an empty message, so
	 * a second run does not start at the last run's progress.
	 */
	private void checkProgressDialog(ProgressDialog dialog) {
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.setMessage("");
	}

	private void startExport(ExportTask export) {
			export.execute();

	}

	public void onClick(View view) {

		if (view == btn_backup) {
			// With the override preference on, the export starts only after the warning dialog's
			// positive button is pressed.
			if (AppPreference.getInstance(getActivity()).getOverrideBackup()) {
				showOverrideWarning();
			} else {
				takeBackup(backupType);
			}
			forwardClick(view);
		} else if (view == btn_share) {
			List<File> share_backup_files = getList();
			if (share_backup_files.size() > 0) {
				shareFiles(share_backup_files);
			} else {
				Utility.display(getActivity(), getString(R.string.share_steps));
			}
			forwardClick(view);
		} else if (view == btn_selectall) {
			// This branch toggles using the checkbox's selected state, not its checked state, and
			// then fills every row and the counter to match.
			boolean checkState = !btn_selectall.isSelected();
			adapter.fillCheckbox(checkState);
			btn_selectall.setSelected(checkState);
			if (checkState) {
				selected_counter = adapter.getCount();
			} else {
				selected_counter = 0;
			}
			setPageTitle(selected_counter);
			forwardClick(view);
		} else if (view == btn_delete) {
			List<File> delete_backup_files = getList();
			if (delete_backup_files.size() > 0) {
				deleteMultiple(delete_backup_files);
			} else {
				Utility.display(getActivity(), getString(R.string.delete_steps));
			}
			forwardClick(view);
		} else if (view == btn_first_backup) {
			takeBackup(backupType);
			forwardClick(view);
		}
	}

	/**
	 * Passes the clicked view to the host listener only when one has been set through
	 * setBackUpViewClick.
	 */
	private void forwardClick(View view){
		if (backUpViewClick!=null)
			backUpViewClick.onViewClick(view);
	}

	/**
	 * Same delete and share paths as the toolbar buttons in onClick, without notifying the host
	 * listener.
	 */
	public void onClickDelete(){
		List<File> delete_backup_files = getList();
		if (delete_backup_files.size() > 0) {
			deleteMultiple(delete_backup_files);
		} else {
			Utility.display(getActivity(), getString(R.string.delete_steps));
		}
	}

	public void onClickShare(){
		List<File> share_backup_files = getList();
		if (share_backup_files.size() > 0) {
			shareFiles(share_backup_files);
		} else {
			Utility.display(getActivity(), getString(R.string.share_steps));
		}
	}


	@Override
	public void onFilesCounterChange(int counter) {
		if (counter > 0) {
			no_backup_layout.setVisibility(View.GONE);
			relativeLayoutForHeader.setVisibility(View.VISIBLE);
			backup_layout.setVisibility(View.VISIBLE);
			total_backups.setVisibility(View.VISIBLE);
			btn_share.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.VISIBLE);
			total_backups.setText(Html.fromHtml(String.format(getResources().getString(R.string.total_backups), String.valueOf(counter))));
		} else {
			no_backup_layout.setVisibility(View.VISIBLE);
			relativeLayoutForHeader.setVisibility(View.GONE);
			backup_layout.setVisibility(View.GONE);
			total_backups.setVisibility(View.GONE);
			btn_share.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			no_backup_msg.setText(Html.fromHtml(String.format(getResources().getString(R.string.no_backup_found), getString(Utility.getBackupName(backupType)))));
		}
	}



	/**
	 * Returns false when the back press was used to leave selection mode, and true when the caller
	 * may handle it normally.
	 */
	public boolean onBackPressed() {
		if (adapter != null && adapter.isSelectorEnabled) {
			disableSelection();
			return false;
		}
		return true;
	}

	/**
	 * Any non-zero count shows the same select-all label; zero clears the title.
	 */
	private void setPageTitle(int i) {
		if(i==0){
			txt_backupname.setText("");
		}else
		txt_backupname.setText(getString(R.string.select_all));
	}

	/**
	 * Picks a font asset from backupType and leaves the current typeface unchanged when no case
	 * matches.
	 */
	void loadTypeface() {
		switch (backupType) {
		case BookmarkExporter.ID:
			typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/e.otf");
			break;
		case CallLogExporter.ID:
			typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/c.ttf");
			break;
		case 3:
			typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/a.ttf");
			break;
		case 5:
			typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/d.ttf");
			break;
		case SettingsExporter.ID:
			typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/g.ttf");
			break;
		default:
			break;

		}
	}



	/**
	 * Swapping the item listener to selectlistener is what makes taps toggle rows instead of
	 * starting an import.
	 */
	private void enableSelection() {
		adapter.enableSelector(true);
		btn_delete.setVisibility(View.VISIBLE);
		backup_list.setOnItemClickListener(selectlistener);
	}

	/**
	 * Clears the counter, the adapter's checks and the title, and restores the import listener.
	 * The select-all listener is detached while it is unticked so that unticking does not recurse
	 * into selectallListner.
	 */
	private void disableSelection() {
		selected_counter = 0;
		btn_delete.setSelected(false);
		adapter.enableSelector(false);
		adapter.fillCheckbox(false);
		backup_list.setOnItemClickListener(importlistener);
		setPageTitle(0);
		btn_selectall.setOnCheckedChangeListener(null);
		btn_selectall.setChecked(false);
		btn_selectall.setOnCheckedChangeListener(selectallListner);
		islongclick = false;
	}

	/**
	 * Walks positions 0 to getCount() - 1, so mCheckStates must have at least that many entries.
	 * It returns an empty list when nothing is checked, which callers treat as a cue to show
	 * instructions.
	 */
	public List<File> getList() {
		selected_pos.clear();
		List<File> selected_list = new ArrayList<File>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.mCheckStates[i]) {
				selected_list.add(adapter.files.get(i));
				selected_pos.add(i);
			}
		}
		return selected_list;
	}

	private void deleteMultiple(final List<File> files) {
		// The dialog is built once and reused. Its positive button is rebound after every show,
		// because the button exists only after show and the new listener must capture this call's
		// files.
		if (deleteFileDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			builder.setMessage("");
			deleteFileDialog = builder.create();
		}
		deleteFileDialog.show();
		// Replacing the button's listener bypasses the dialog's automatic dismissal, so the
		// handler dismisses it itself at the end.
		deleteFileDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vector<File> deleted_files = new Vector<File>();
				for (File file : files) {
					// Files that are already gone are removed from the list too; a file whose
					// delete fails stays in the list.
					if (file.exists()) {
						if (file.delete()) {
							deleted_files.add(file);
						}
					} else {
						deleted_files.add(file);
					}
				}
				// Shrinks the adapter, leaves selection mode, and refreshes the count views, which
				// may switch to the no-backup layout if nothing is left.
				adapter.remove(deleted_files);
				disableSelection();
				onFilesCounterChange(adapter.getCount());
				deleteFileDialog.dismiss();
			}
		});
		deleteFileDialog.setMessage(getString(R.string.delete_alert));
	}

	private void showOverrideWarning() {
		if (overridewarning == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// The settings button only cancels the dialog; no export starts.
			builder.setNeutralButton(R.string.action_settings, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setMessage("");
			overridewarning = builder.create();
		}
		overridewarning.show();
		// The export starts only from this positive-button handler, which also dismisses the
		// dialog.
		overridewarning.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				takeBackup(backupType);
				overridewarning.dismiss();
			}
		});
		overridewarning.setMessage(getString(R.string.override_message));
	}

	private void showOnBackupComplete() {
		if (onbackupComplete == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.backup_complete);
			builder.setPositiveButton(R.string.share_msg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setNeutralButton(R.string.done, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}

			});

			builder.setMessage("");
			onbackupComplete = builder.create();
		}
		onbackupComplete.show();
		// Shares the single file recorded by onBackupComplete, then closes the dialog.
		onbackupComplete.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareFiles(backup_cmplte_file);
				onbackupComplete.dismiss();
			}
		});
		onbackupComplete.setMessage(getString(R.string.backup_complete_dialog));
	}

	@Override
	public void onBackupComplete(File file) {

		// Only the latest backup file is kept, so sharing from the completion dialog sends exactly
		// one file under the "All" subject.
		backup_cmplte_file.clear();
		backup_cmplte_file.add(file);
		showOnBackupComplete();
	}


	public void setBackUpViewClick(BackUpViewClick backUpViewClick){
		this.backUpViewClick=backUpViewClick;
	}



}
