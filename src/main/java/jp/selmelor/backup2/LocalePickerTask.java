/*
 * Builds the list of locales that can still be added, then opens a searchable picker for them. The
 * list is built in run(), and everything touching views is posted to the main-thread handler.
 * Picking a locale stamps its preferences, adds it to the shared existing list, refreshes the
 * outer adapter and opens TranslationsActivity for that locale.
 */
package jp.selmelor.backup2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.selmelor.R;
import jp.selmelor.activity.TranslationsActivity;
import jp.selmelor.adapter.LocalizationAdapter;
import jp.selmelor.adapter.SearchableAdapter;
import jp.selmelor.core.BaseApplication;
import jp.selmelor.localization.Localization;
import jp.selmelor.util.PreferenceUtils;

public final class LocalePickerTask implements Runnable{
	
	final ProgressDialog progress;
	final Context context;
	final LocalizationAdapter adapter;
	/**
	 * Shared with the caller: run() reads it to filter the choices, and a pick appends to it.
	 */
	final List<Localization> existing;
	
	public LocalePickerTask( List<Localization> existing, ProgressDialog progress, Context context, LocalizationAdapter adapter ){
		this.existing = existing;
		this.progress = progress;
		this.context = context;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		final List<Localization> localizations = new ArrayList<Localization>();
		
		for ( Locale locale : Locale.getAvailableLocales() ){
			// Locales with no country are skipped, so only language-and-country pairs are offered.
			if ( !locale.getCountry().equals("") ){
				localizations.add( new Localization( locale ) );
			}
		}
		// removeAll relies on Localization equality to drop locales that are already present.
		localizations.removeAll( existing );
		
		BaseApplication.getHandler().post( new Runnable() {
			@Override
			public void run() {
				progress.dismiss();
				// This local adapter shadows the field of the same name, which is why the refresh
				// below uses LocalePickerTask.this.adapter.
				final SearchableAdapter adapter = new SearchableAdapter<>( context,
						android.R.layout.simple_list_item_1, localizations );
				final DialogBuilder builder = new DialogBuilder( context );
				builder.setTitle( R.string.dialog_language_title );
				builder.setContentLayout( R.layout.titlebar_search );
				builder.cancelable = true;
				
				final ImageButton toggle = (ImageButton)builder.contentView.findViewById( android.R.id.icon );
				final EditText text = (EditText)builder.contentView.findViewById( android.R.id.edit );
				toggle.setOnClickListener( new View.OnClickListener(){
					@Override
					public void onClick( View _v ) {
						// The icon toggles the search field; hiding it also clears the text, and
						// that change resets the filter through onTextChanged.
						if ( text.getVisibility() == View.VISIBLE ){
							toggle.setImageResource( R.drawable.ic_search );
							text.setText("");
							text.setVisibility( View.INVISIBLE );
							text.clearFocus();
							
							InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
							imm.hideSoftInputFromWindow( text.getWindowToken(), 0 );
						}else{
							toggle.setImageResource( R.drawable.ic_clear );
							text.setVisibility( View.VISIBLE );
							text.requestFocus();
							
							InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
							imm.showSoftInput( text, InputMethodManager.SHOW_IMPLICIT );
						}
					}
				});
				text.addTextChangedListener( new TextWatcher(){
					@Override
					public void afterTextChanged( Editable _s ) {
					}

					@Override
					public void beforeTextChanged( CharSequence _s, int _start, int _count, int _after ) {
					}

					@Override
					public void onTextChanged( CharSequence _s, int _start, int _before,
							int _count ) {
						// Filters on every edit, including the clear made when the field is
						// hidden.
						adapter.getFilter().filter( _s );
					}
				});

				builder.setAdapter( adapter,
						new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick( AdapterView<?> _parent, View _view,
							int _position, long _id ){
						builder.dialog.dismiss();
						
						Localization localization = (Localization)adapter.getItem( _position );
						// Writes package, language and country into the chosen locale's
						// preferences and commits them before it is added or opened.
						SharedPreferences.Editor boot_prefs = localization.prefs.edit();
						boot_prefs.putString( context.getString( R.string.key_localization_package ), context.getPackageName() );
						boot_prefs.putString( context.getString( R.string.key_localization_language ), localization.locale.getLanguage() );
						boot_prefs.putString( context.getString( R.string.key_localization_country ), localization.locale.getCountry() );
						boot_prefs.commit();
						// The first locale ever added becomes the active one when no localization
						// name is stored yet.
						if ( PreferenceUtils.getStringPref( R.string.key_localization_name, null ) == null ){
							PreferenceUtils.setActiveLocale( localization.locale );
						}
						existing.add( localization );
						LocalePickerTask.this.adapter.notifyDataSetChanged();
						
						Intent intent = new Intent( context, TranslationsActivity.class );
						intent.putExtra( "jp.selmelor.intent.extra.locale.LANGUAGE", localization.locale.getLanguage() );
						intent.putExtra( "jp.selmelor.intent.extra.locale.COUNTRY", localization.locale.getCountry() );
						context.startActivity( intent );
					}
				});
				builder.setNegativeButton();
				// Clears the flags that would keep the soft keyboard from showing, so the search
				// field can take typing.
				DialogHelper.show( builder ).getWindow().clearFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE );
			}
		} );
	}

}
