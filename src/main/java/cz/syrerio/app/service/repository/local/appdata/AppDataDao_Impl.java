/*
 * Persists an AppData record to the app_data table and reads it back by id through a Room
 * database. Writes go through one insert adapter built in the constructor, which binds 53 values
 * in the exact column order of its INSERT OR REPLACE statement. get maps every column back by name
 * into the AppData constructor, and getName reads only the name column. Strings and numbers map
 * straight to columns, booleans become 0 or 1, and lists and nested objects pass through the
 * static Converters methods as text. Each call blocks the calling thread through
 * DBUtil.performBlocking: the insert as a write inside a transaction, the two reads as read-only
 * work without one.
 */
package cz.syrerio.app.service.repository.local.appdata;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import cz.syrerio.app.service.model.AppUser;
import cz.syrerio.app.service.model.appdata.Advertisement;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.service.model.appdata.Dialog;
import cz.syrerio.app.service.model.appdata.NotificationRegion;
import cz.syrerio.app.service.model.appdata.RegisterData;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.repository.local.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements AppDataDao against the RoomDatabase passed to the constructor; the same database and
 * adapter serve every call, and no other state is kept between calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataDao_Impl implements AppDataDao {
  // Database every method runs its statements on; each method borrows a connection from it through
  // DBUtil.performBlocking rather than holding one itself.
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every insert call; it pairs the INSERT statement
  // text with the code that binds an AppData's fields to it.
  private final EntityInsertAdapter<AppData> __insertAdapterOfAppData;

  // Only stores the database and prepares the insert adapter; nothing touches the database until a
  // DAO method is called.
  public AppDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter's two methods are a pair: createQuery gives the SQL with numbered placeholders
    // and bind fills them, so a column added, removed or moved in one must change in the other at
    // the same index.
    this.__insertAdapterOfAppData = new EntityInsertAdapter<AppData>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final AppData entity) {
        // Bind indexes start at 1 and follow the column list in createQuery, so id fills the first
        // placeholder; putting a value at the wrong index stores it under another column with no
        // error.
        statement.bindLong(1, entity.getId());
        // Each nullable String gets this check because bindText takes a real string; a null field
        // is stored as SQL NULL, which get reads back as null.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        // menuType and menuColumns come back as primitive ints, so they are bound directly with no
        // null check and can never be stored as NULL.
        statement.bindLong(3, entity.getMenuType());
        statement.bindLong(4, entity.getMenuColumns());
        if (entity.getHeaderColor() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getHeaderColor());
        }
        if (entity.getHeaderTextColor() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getHeaderTextColor());
        }
        if (entity.getMenuColor() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getMenuColor());
        }
        if (entity.getMenuTextColor() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getMenuTextColor());
        }
        if (entity.getContentColor() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getContentColor());
        }
        if (entity.getContentTextColor() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getContentTextColor());
        }
        if (entity.getBgImage() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getBgImage());
        }
        if (entity.getMenuHeaderImage() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getMenuHeaderImage());
        }
        if (entity.getLogo() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getLogo());
        }
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false; get
        // turns any nonzero value back into true.
        final int _tmp = entity.getOnlyLogo() ? 1 : 0;
        statement.bindLong(14, _tmp);
        if (entity.getLoadingImage() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getLoadingImage());
        }
        final int _tmp_1 = entity.getVouchersUse() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
        final int _tmp_2 = entity.getSearchUse() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        final int _tmp_3 = entity.getKeywordsUse() ? 1 : 0;
        statement.bindLong(18, _tmp_3);
        final int _tmp_4 = entity.getAppShareUse() ? 1 : 0;
        statement.bindLong(19, _tmp_4);
        if (entity.getGooglePlayUrl() == null) {
          statement.bindNull(20);
        } else {
          statement.bindText(20, entity.getGooglePlayUrl());
        }
        if (entity.getAppStoreUrl() == null) {
          statement.bindNull(21);
        } else {
          statement.bindText(21, entity.getAppStoreUrl());
        }
        final int _tmp_5 = entity.getPhotoReporterUse() ? 1 : 0;
        statement.bindLong(22, _tmp_5);
        if (entity.getPhotoReporterEmail() == null) {
          statement.bindNull(23);
        } else {
          statement.bindText(23, entity.getPhotoReporterEmail());
        }
        final int _tmp_6 = entity.getCollapsingHeader() ? 1 : 0;
        statement.bindLong(24, _tmp_6);
        final int _tmp_7 = entity.getShowAboutApp() ? 1 : 0;
        statement.bindLong(25, _tmp_7);
        final int _tmp_8 = entity.getShowAdClose() ? 1 : 0;
        statement.bindLong(26, _tmp_8);
        final int _tmp_9 = entity.getAdMobEnabled() ? 1 : 0;
        statement.bindLong(27, _tmp_9);
        if (entity.getAndroidAdUnitId() == null) {
          statement.bindNull(28);
        } else {
          statement.bindText(28, entity.getAndroidAdUnitId());
        }
        if (entity.getIosAdUnitId() == null) {
          statement.bindNull(29);
        } else {
          statement.bindText(29, entity.getIosAdUnitId());
        }
        // Lists and nested objects are stored as one text column: the Converters method turns the
        // value into a string, and only a null from that method yields SQL NULL, so the stored
        // form depends wholly on the converter.
        final String _tmp_10 = Converters.stringFromStrings(entity.getLoginUrls());
        if (_tmp_10 == null) {
          statement.bindNull(30);
        } else {
          statement.bindText(30, _tmp_10);
        }
        // Same list-to-text path as loginUrls, kept in its own column so get can turn each list
        // back with the matching stringsFromString call.
        final String _tmp_11 = Converters.stringFromStrings(entity.getFbLoginUrls());
        if (_tmp_11 == null) {
          statement.bindNull(31);
        } else {
          statement.bindText(31, _tmp_11);
        }
        if (entity.getCustomIntroPage() == null) {
          statement.bindNull(32);
        } else {
          statement.bindText(32, entity.getCustomIntroPage());
        }
        final int _tmp_12 = entity.getLoginPage() ? 1 : 0;
        statement.bindLong(33, _tmp_12);
        final int _tmp_13 = entity.getLoginRegisterPage() ? 1 : 0;
        statement.bindLong(34, _tmp_13);
        // loginMethods uses the same string-list converter as the two URL lists, so all three
        // share one text format in the table.
        final String _tmp_14 = Converters.stringFromStrings(entity.getLoginMethods());
        if (_tmp_14 == null) {
          statement.bindNull(35);
        } else {
          statement.bindText(35, _tmp_14);
        }
        if (entity.getLoginText() == null) {
          statement.bindNull(36);
        } else {
          statement.bindText(36, entity.getLoginText());
        }
        if (entity.getLoginColor() == null) {
          statement.bindNull(37);
        } else {
          statement.bindText(37, entity.getLoginColor());
        }
        if (entity.getRegisterText() == null) {
          statement.bindNull(38);
        } else {
          statement.bindText(38, entity.getRegisterText());
        }
        if (entity.getRegisterColor() == null) {
          statement.bindNull(39);
        } else {
          statement.bindText(39, entity.getRegisterColor());
        }
        final int _tmp_15 = entity.getAccountDeletionEnabled() ? 1 : 0;
        statement.bindLong(40, _tmp_15);
        if (entity.getPinCode() == null) {
          statement.bindNull(41);
        } else {
          statement.bindText(41, entity.getPinCode());
        }
        if (entity.getFavoritesType() == null) {
          statement.bindNull(42);
        } else {
          statement.bindText(42, entity.getFavoritesType());
        }
        if (entity.getFavoritesColor() == null) {
          statement.bindNull(43);
        } else {
          statement.bindText(43, entity.getFavoritesColor());
        }
        final int _tmp_16 = entity.getRegionNotificationsEnabled() ? 1 : 0;
        statement.bindLong(44, _tmp_16);
        // Notification regions use their own converter pair, and get reads this column back with
        // notificationRegionsFromString, so the two must agree on the text format.
        final String _tmp_17 = Converters.stringFromNotificationRegions(entity.getNotificationRegions());
        if (_tmp_17 == null) {
          statement.bindNull(45);
        } else {
          statement.bindText(45, _tmp_17);
        }
        if (entity.getCss() == null) {
          statement.bindNull(46);
        } else {
          statement.bindText(46, entity.getCss());
        }
        // The single Dialog object is flattened to text here and rebuilt by dialogFromString in
        // get.
        final String _tmp_18 = Converters.stringFromDialog(entity.getDialog());
        if (_tmp_18 == null) {
          statement.bindNull(47);
        } else {
          statement.bindText(47, _tmp_18);
        }
        // A single Advertisement uses stringFromAdvertisement, while the banners list below uses
        // the plural converter; swapping the two would store text that the matching read converter
        // in get is not given.
        final String _tmp_19 = Converters.stringFromAdvertisement(entity.getAdvertisement());
        if (_tmp_19 == null) {
          statement.bindNull(48);
        } else {
          statement.bindText(48, _tmp_19);
        }
        final String _tmp_20 = Converters.stringFromAdvertisements(entity.getBanners());
        if (_tmp_20 == null) {
          statement.bindNull(49);
        } else {
          statement.bindText(49, _tmp_20);
        }
        // The AppUser object is kept as text in the same row as the app settings, so every insert
        // rewrites it together with the rest of the record.
        final String _tmp_21 = Converters.stringFromAppUser(entity.getAppUser());
        if (_tmp_21 == null) {
          statement.bindNull(50);
        } else {
          statement.bindText(50, _tmp_21);
        }
        // appUserReferralId is a boxed Integer, so it is checked for null before bindLong unboxes
        // it; calling bindLong on a null value would throw a NullPointerException.
        if (entity.getAppUserReferralId() == null) {
          statement.bindNull(51);
        } else {
          statement.bindLong(51, entity.getAppUserReferralId());
        }
        // Register data and sections, the last two columns, follow the same text conversion, and
        // sections fills index 53, the final placeholder.
        final String _tmp_22 = Converters.stringFromRegisterData(entity.getRegisterData());
        if (_tmp_22 == null) {
          statement.bindNull(52);
        } else {
          statement.bindText(52, _tmp_22);
        }
        final String _tmp_23 = Converters.stringFromSections(entity.getSections());
        if (_tmp_23 == null) {
          statement.bindNull(53);
        } else {
          statement.bindText(53, _tmp_23);
        }
      }

      // Returns the one statement the adapter prepares and binds for every insert.
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE makes SQLite delete any existing row that conflicts on a key or unique
        // constraint and insert the new one, so writing a record whose key is already stored
        // replaces it instead of failing. The 53 names here must keep the order used by bind.
        return "INSERT OR REPLACE INTO `app_data` (`id`,`name`,`menuType`,`menuColumns`,`headerColor`,`headerTextColor`,`menuColor`,`menuTextColor`,`contentColor`,`contentTextColor`,`bgImage`,`menuHeaderImage`,`logo`,`onlyLogo`,`loadingImage`,`vouchersUse`,`searchUse`,`keywordsUse`,`appShareUse`,`googlePlayUrl`,`appStoreUrl`,`photoReporterUse`,`photoReporterEmail`,`collapsingHeader`,`showAboutApp`,`showAdClose`,`adMobEnabled`,`androidAdUnitId`,`iosAdUnitId`,`loginUrls`,`fbLoginUrls`,`customIntroPage`,`loginPage`,`loginRegisterPage`,`loginMethods`,`loginText`,`loginColor`,`registerText`,`registerColor`,`accountDeletionEnabled`,`pinCode`,`favoritesType`,`favoritesColor`,`regionNotificationsEnabled`,`notificationRegions`,`css`,`dialog`,`advertisement`,`banners`,`appUser`,`appUserReferralId`,`registerData`,`sections`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
  }

  // Writes the whole AppData in one statement; any column whose field is null is stored as NULL
  // rather than keeping an older value.
  @Override
  public void insert(final AppData appData) {
    // The flags mark this as write work, not read-only, run inside a transaction, and the call
    // blocks until the insert has finished or thrown.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The adapter prepares its statement on this connection, binds appData through bind and runs
      // it; the lambda returns null because insert has no result.
      __insertAdapterOfAppData.insert(_connection, appData);
      return null;
    });
  }

  // Reads only the name of the record whose id equals appCode, without decoding any other column.
  @Override
  public String getName(final int appCode) {
    // The ? placeholder is filled with appCode below, so the id is bound as a value and never
    // pasted into the SQL text.
    final String _sql = "SELECT name FROM app_data WHERE id = ?";
    // Read-only work outside a transaction; the lambda's return value becomes the return value of
    // getName.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // appCode is an int widened to long for bindLong, so any int id binds without loss.
        _stmt.bindLong(_argIndex, appCode);
        final String _result;
        // step is called once, so only the first matching row is used; if more rows had the same
        // id, the rest would be ignored.
        if (_stmt.step()) {
          // A row whose name column is NULL gives null, the same as no row at all, so a caller
          // cannot tell a missing record from a record with no name.
          if (_stmt.isNull(0)) {
            _result = null;
          } else {
            _result = _stmt.getText(0);
          }
        } else {
          // No row matched appCode, so the result is null.
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when binding or reading throws.
        _stmt.close();
      }
    });
  }

  // Loads the full AppData whose id equals appCode, or returns null when no row matches.
  @Override
  public AppData get(final int appCode) {
    // SELECT * returns every column; because each one is found below by name, the read does not
    // depend on the table's column order the way the insert's bind does.
    final String _sql = "SELECT * FROM app_data WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, appCode);
        // Every column index is looked up before the first step, and getColumnIndexOrThrow throws
        // if the named column is not in the result, so a table missing any of these columns fails
        // here instead of yielding a partial object.
        final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _cursorIndexOfMenuType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "menuType");
        final int _cursorIndexOfMenuColumns = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "menuColumns");
        final int _cursorIndexOfHeaderColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "headerColor");
        final int _cursorIndexOfHeaderTextColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "headerTextColor");
        final int _cursorIndexOfMenuColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "menuColor");
        final int _cursorIndexOfMenuTextColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "menuTextColor");
        final int _cursorIndexOfContentColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentColor");
        final int _cursorIndexOfContentTextColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "contentTextColor");
        final int _cursorIndexOfBgImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bgImage");
        final int _cursorIndexOfMenuHeaderImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "menuHeaderImage");
        final int _cursorIndexOfLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "logo");
        final int _cursorIndexOfOnlyLogo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "onlyLogo");
        final int _cursorIndexOfLoadingImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loadingImage");
        final int _cursorIndexOfVouchersUse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vouchersUse");
        final int _cursorIndexOfSearchUse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "searchUse");
        final int _cursorIndexOfKeywordsUse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "keywordsUse");
        final int _cursorIndexOfAppShareUse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appShareUse");
        final int _cursorIndexOfGooglePlayUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "googlePlayUrl");
        final int _cursorIndexOfAppStoreUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appStoreUrl");
        final int _cursorIndexOfPhotoReporterUse = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoReporterUse");
        final int _cursorIndexOfPhotoReporterEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "photoReporterEmail");
        final int _cursorIndexOfCollapsingHeader = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collapsingHeader");
        final int _cursorIndexOfShowAboutApp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAboutApp");
        final int _cursorIndexOfShowAdClose = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "showAdClose");
        final int _cursorIndexOfAdMobEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "adMobEnabled");
        final int _cursorIndexOfAndroidAdUnitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "androidAdUnitId");
        final int _cursorIndexOfIosAdUnitId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "iosAdUnitId");
        final int _cursorIndexOfLoginUrls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginUrls");
        final int _cursorIndexOfFbLoginUrls = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fbLoginUrls");
        final int _cursorIndexOfCustomIntroPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "customIntroPage");
        final int _cursorIndexOfLoginPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginPage");
        final int _cursorIndexOfLoginRegisterPage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginRegisterPage");
        final int _cursorIndexOfLoginMethods = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginMethods");
        final int _cursorIndexOfLoginText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginText");
        final int _cursorIndexOfLoginColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "loginColor");
        final int _cursorIndexOfRegisterText = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "registerText");
        final int _cursorIndexOfRegisterColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "registerColor");
        final int _cursorIndexOfAccountDeletionEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "accountDeletionEnabled");
        final int _cursorIndexOfPinCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pinCode");
        final int _cursorIndexOfFavoritesType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favoritesType");
        final int _cursorIndexOfFavoritesColor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "favoritesColor");
        final int _cursorIndexOfRegionNotificationsEnabled = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "regionNotificationsEnabled");
        final int _cursorIndexOfNotificationRegions = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "notificationRegions");
        final int _cursorIndexOfCss = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "css");
        final int _cursorIndexOfDialog = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "dialog");
        final int _cursorIndexOfAdvertisement = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "advertisement");
        final int _cursorIndexOfBanners = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "banners");
        final int _cursorIndexOfAppUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appUser");
        final int _cursorIndexOfAppUserReferralId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "appUserReferralId");
        final int _cursorIndexOfRegisterData = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "registerData");
        final int _cursorIndexOfSections = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sections");
        final AppData _result;
        // Only the first matching row is turned into an AppData; step returning false leaves the
        // result null.
        if (_stmt.step()) {
          final int _tmpId;
          // Integer columns are read as long and cast to int, which keeps only the low 32 bits, so
          // a stored value above Integer.MAX_VALUE would come back as a different number.
          _tmpId = (int) (_stmt.getLong(_cursorIndexOfId));
          final String _tmpName;
          // Each nullable text column is checked with isNull first, so SQL NULL becomes a Java
          // null and everything else is read as text.
          if (_stmt.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_cursorIndexOfName);
          }
          final int _tmpMenuType;
          _tmpMenuType = (int) (_stmt.getLong(_cursorIndexOfMenuType));
          final int _tmpMenuColumns;
          _tmpMenuColumns = (int) (_stmt.getLong(_cursorIndexOfMenuColumns));
          final String _tmpHeaderColor;
          if (_stmt.isNull(_cursorIndexOfHeaderColor)) {
            _tmpHeaderColor = null;
          } else {
            _tmpHeaderColor = _stmt.getText(_cursorIndexOfHeaderColor);
          }
          final String _tmpHeaderTextColor;
          if (_stmt.isNull(_cursorIndexOfHeaderTextColor)) {
            _tmpHeaderTextColor = null;
          } else {
            _tmpHeaderTextColor = _stmt.getText(_cursorIndexOfHeaderTextColor);
          }
          final String _tmpMenuColor;
          if (_stmt.isNull(_cursorIndexOfMenuColor)) {
            _tmpMenuColor = null;
          } else {
            _tmpMenuColor = _stmt.getText(_cursorIndexOfMenuColor);
          }
          final String _tmpMenuTextColor;
          if (_stmt.isNull(_cursorIndexOfMenuTextColor)) {
            _tmpMenuTextColor = null;
          } else {
            _tmpMenuTextColor = _stmt.getText(_cursorIndexOfMenuTextColor);
          }
          final String _tmpContentColor;
          if (_stmt.isNull(_cursorIndexOfContentColor)) {
            _tmpContentColor = null;
          } else {
            _tmpContentColor = _stmt.getText(_cursorIndexOfContentColor);
          }
          final String _tmpContentTextColor;
          if (_stmt.isNull(_cursorIndexOfContentTextColor)) {
            _tmpContentTextColor = null;
          } else {
            _tmpContentTextColor = _stmt.getText(_cursorIndexOfContentTextColor);
          }
          final String _tmpBgImage;
          if (_stmt.isNull(_cursorIndexOfBgImage)) {
            _tmpBgImage = null;
          } else {
            _tmpBgImage = _stmt.getText(_cursorIndexOfBgImage);
          }
          final String _tmpMenuHeaderImage;
          if (_stmt.isNull(_cursorIndexOfMenuHeaderImage)) {
            _tmpMenuHeaderImage = null;
          } else {
            _tmpMenuHeaderImage = _stmt.getText(_cursorIndexOfMenuHeaderImage);
          }
          final String _tmpLogo;
          if (_stmt.isNull(_cursorIndexOfLogo)) {
            _tmpLogo = null;
          } else {
            _tmpLogo = _stmt.getText(_cursorIndexOfLogo);
          }
          final boolean _tmpOnlyLogo;
          final int _tmp;
          // Flags are read as numbers and compared with 0: 0 gives false, and 1 or any other
          // nonzero value, such as 2, gives true.
          _tmp = (int) (_stmt.getLong(_cursorIndexOfOnlyLogo));
          // A NULL in a flag column reads as 0 through getLong, so it also becomes false.
          _tmpOnlyLogo = _tmp != 0;
          final String _tmpLoadingImage;
          if (_stmt.isNull(_cursorIndexOfLoadingImage)) {
            _tmpLoadingImage = null;
          } else {
            _tmpLoadingImage = _stmt.getText(_cursorIndexOfLoadingImage);
          }
          final boolean _tmpVouchersUse;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_cursorIndexOfVouchersUse));
          _tmpVouchersUse = _tmp_1 != 0;
          final boolean _tmpSearchUse;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_cursorIndexOfSearchUse));
          _tmpSearchUse = _tmp_2 != 0;
          final boolean _tmpKeywordsUse;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_cursorIndexOfKeywordsUse));
          _tmpKeywordsUse = _tmp_3 != 0;
          final boolean _tmpAppShareUse;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_cursorIndexOfAppShareUse));
          _tmpAppShareUse = _tmp_4 != 0;
          final String _tmpGooglePlayUrl;
          if (_stmt.isNull(_cursorIndexOfGooglePlayUrl)) {
            _tmpGooglePlayUrl = null;
          } else {
            _tmpGooglePlayUrl = _stmt.getText(_cursorIndexOfGooglePlayUrl);
          }
          final String _tmpAppStoreUrl;
          if (_stmt.isNull(_cursorIndexOfAppStoreUrl)) {
            _tmpAppStoreUrl = null;
          } else {
            _tmpAppStoreUrl = _stmt.getText(_cursorIndexOfAppStoreUrl);
          }
          final boolean _tmpPhotoReporterUse;
          final int _tmp_5;
          _tmp_5 = (int) (_stmt.getLong(_cursorIndexOfPhotoReporterUse));
          _tmpPhotoReporterUse = _tmp_5 != 0;
          final String _tmpPhotoReporterEmail;
          if (_stmt.isNull(_cursorIndexOfPhotoReporterEmail)) {
            _tmpPhotoReporterEmail = null;
          } else {
            _tmpPhotoReporterEmail = _stmt.getText(_cursorIndexOfPhotoReporterEmail);
          }
          final boolean _tmpCollapsingHeader;
          final int _tmp_6;
          _tmp_6 = (int) (_stmt.getLong(_cursorIndexOfCollapsingHeader));
          _tmpCollapsingHeader = _tmp_6 != 0;
          final boolean _tmpShowAboutApp;
          final int _tmp_7;
          _tmp_7 = (int) (_stmt.getLong(_cursorIndexOfShowAboutApp));
          _tmpShowAboutApp = _tmp_7 != 0;
          final boolean _tmpShowAdClose;
          final int _tmp_8;
          _tmp_8 = (int) (_stmt.getLong(_cursorIndexOfShowAdClose));
          _tmpShowAdClose = _tmp_8 != 0;
          final boolean _tmpAdMobEnabled;
          final int _tmp_9;
          _tmp_9 = (int) (_stmt.getLong(_cursorIndexOfAdMobEnabled));
          _tmpAdMobEnabled = _tmp_9 != 0;
          final String _tmpAndroidAdUnitId;
          if (_stmt.isNull(_cursorIndexOfAndroidAdUnitId)) {
            _tmpAndroidAdUnitId = null;
          } else {
            _tmpAndroidAdUnitId = _stmt.getText(_cursorIndexOfAndroidAdUnitId);
          }
          final String _tmpIosAdUnitId;
          if (_stmt.isNull(_cursorIndexOfIosAdUnitId)) {
            _tmpIosAdUnitId = null;
          } else {
            _tmpIosAdUnitId = _stmt.getText(_cursorIndexOfIosAdUnitId);
          }
          // For converted columns the raw text is read first, null when the column is NULL, and
          // then passed to the matching converter.
          final ArrayList<String> _tmpLoginUrls;
          final String _tmp_10;
          if (_stmt.isNull(_cursorIndexOfLoginUrls)) {
            _tmp_10 = null;
          } else {
            _tmp_10 = _stmt.getText(_cursorIndexOfLoginUrls);
          }
          // The converter receives null when the column is NULL; what it returns in that case is
          // decided inside Converters.
          _tmpLoginUrls = Converters.stringsFromString(_tmp_10);
          final ArrayList<String> _tmpFbLoginUrls;
          final String _tmp_11;
          if (_stmt.isNull(_cursorIndexOfFbLoginUrls)) {
            _tmp_11 = null;
          } else {
            _tmp_11 = _stmt.getText(_cursorIndexOfFbLoginUrls);
          }
          _tmpFbLoginUrls = Converters.stringsFromString(_tmp_11);
          final String _tmpCustomIntroPage;
          if (_stmt.isNull(_cursorIndexOfCustomIntroPage)) {
            _tmpCustomIntroPage = null;
          } else {
            _tmpCustomIntroPage = _stmt.getText(_cursorIndexOfCustomIntroPage);
          }
          final boolean _tmpLoginPage;
          final int _tmp_12;
          _tmp_12 = (int) (_stmt.getLong(_cursorIndexOfLoginPage));
          _tmpLoginPage = _tmp_12 != 0;
          final boolean _tmpLoginRegisterPage;
          final int _tmp_13;
          _tmp_13 = (int) (_stmt.getLong(_cursorIndexOfLoginRegisterPage));
          _tmpLoginRegisterPage = _tmp_13 != 0;
          final ArrayList<String> _tmpLoginMethods;
          final String _tmp_14;
          if (_stmt.isNull(_cursorIndexOfLoginMethods)) {
            _tmp_14 = null;
          } else {
            _tmp_14 = _stmt.getText(_cursorIndexOfLoginMethods);
          }
          _tmpLoginMethods = Converters.stringsFromString(_tmp_14);
          final String _tmpLoginText;
          if (_stmt.isNull(_cursorIndexOfLoginText)) {
            _tmpLoginText = null;
          } else {
            _tmpLoginText = _stmt.getText(_cursorIndexOfLoginText);
          }
          final String _tmpLoginColor;
          if (_stmt.isNull(_cursorIndexOfLoginColor)) {
            _tmpLoginColor = null;
          } else {
            _tmpLoginColor = _stmt.getText(_cursorIndexOfLoginColor);
          }
          final String _tmpRegisterText;
          if (_stmt.isNull(_cursorIndexOfRegisterText)) {
            _tmpRegisterText = null;
          } else {
            _tmpRegisterText = _stmt.getText(_cursorIndexOfRegisterText);
          }
          final String _tmpRegisterColor;
          if (_stmt.isNull(_cursorIndexOfRegisterColor)) {
            _tmpRegisterColor = null;
          } else {
            _tmpRegisterColor = _stmt.getText(_cursorIndexOfRegisterColor);
          }
          final boolean _tmpAccountDeletionEnabled;
          final int _tmp_15;
          _tmp_15 = (int) (_stmt.getLong(_cursorIndexOfAccountDeletionEnabled));
          _tmpAccountDeletionEnabled = _tmp_15 != 0;
          final String _tmpPinCode;
          if (_stmt.isNull(_cursorIndexOfPinCode)) {
            _tmpPinCode = null;
          } else {
            _tmpPinCode = _stmt.getText(_cursorIndexOfPinCode);
          }
          final String _tmpFavoritesType;
          if (_stmt.isNull(_cursorIndexOfFavoritesType)) {
            _tmpFavoritesType = null;
          } else {
            _tmpFavoritesType = _stmt.getText(_cursorIndexOfFavoritesType);
          }
          final String _tmpFavoritesColor;
          if (_stmt.isNull(_cursorIndexOfFavoritesColor)) {
            _tmpFavoritesColor = null;
          } else {
            _tmpFavoritesColor = _stmt.getText(_cursorIndexOfFavoritesColor);
          }
          final boolean _tmpRegionNotificationsEnabled;
          final int _tmp_16;
          _tmp_16 = (int) (_stmt.getLong(_cursorIndexOfRegionNotificationsEnabled));
          _tmpRegionNotificationsEnabled = _tmp_16 != 0;
          final ArrayList<NotificationRegion> _tmpNotificationRegions;
          final String _tmp_17;
          if (_stmt.isNull(_cursorIndexOfNotificationRegions)) {
            _tmp_17 = null;
          } else {
            _tmp_17 = _stmt.getText(_cursorIndexOfNotificationRegions);
          }
          // Notification regions are rebuilt with notificationRegionsFromString, the read half of
          // the converter used by bind at index 45.
          _tmpNotificationRegions = Converters.notificationRegionsFromString(_tmp_17);
          final String _tmpCss;
          if (_stmt.isNull(_cursorIndexOfCss)) {
            _tmpCss = null;
          } else {
            _tmpCss = _stmt.getText(_cursorIndexOfCss);
          }
          final Dialog _tmpDialog;
          final String _tmp_18;
          if (_stmt.isNull(_cursorIndexOfDialog)) {
            _tmp_18 = null;
          } else {
            _tmp_18 = _stmt.getText(_cursorIndexOfDialog);
          }
          // Dialog text comes back through dialogFromString, pairing with stringFromDialog in
          // bind.
          _tmpDialog = Converters.dialogFromString(_tmp_18);
          final Advertisement _tmpAdvertisement;
          final String _tmp_19;
          if (_stmt.isNull(_cursorIndexOfAdvertisement)) {
            _tmp_19 = null;
          } else {
            _tmp_19 = _stmt.getText(_cursorIndexOfAdvertisement);
          }
          // The single advertisement and the banners list below use separate converters, matching
          // the singular and plural ones in bind.
          _tmpAdvertisement = Converters.advertisementFromString(_tmp_19);
          final ArrayList<Advertisement> _tmpBanners;
          final String _tmp_20;
          if (_stmt.isNull(_cursorIndexOfBanners)) {
            _tmp_20 = null;
          } else {
            _tmp_20 = _stmt.getText(_cursorIndexOfBanners);
          }
          // Banners are rebuilt as a list of Advertisement from their own column, separate from
          // the single advertisement above.
          _tmpBanners = Converters.advertisementsFromString(_tmp_20);
          final AppUser _tmpAppUser;
          final String _tmp_21;
          if (_stmt.isNull(_cursorIndexOfAppUser)) {
            _tmp_21 = null;
          } else {
            _tmp_21 = _stmt.getText(_cursorIndexOfAppUser);
          }
          // The AppUser object is rebuilt from its text column along with the rest of the row.
          _tmpAppUser = Converters.appUserFromString(_tmp_21);
          // Kept as a boxed Integer so a NULL column stays null instead of turning into 0 as the
          // primitive columns would.
          final Integer _tmpAppUserReferralId;
          if (_stmt.isNull(_cursorIndexOfAppUserReferralId)) {
            _tmpAppUserReferralId = null;
          } else {
            // A non-null referral id goes through the same long-to-int cast as the other integer
            // columns before it is boxed.
            _tmpAppUserReferralId = (int) (_stmt.getLong(_cursorIndexOfAppUserReferralId));
          }
          final RegisterData _tmpRegisterData;
          final String _tmp_22;
          if (_stmt.isNull(_cursorIndexOfRegisterData)) {
            _tmp_22 = null;
          } else {
            _tmp_22 = _stmt.getText(_cursorIndexOfRegisterData);
          }
          // Register data and sections close the row, decoded by the read halves of the last two
          // converters in bind.
          _tmpRegisterData = Converters.registerDataFromString(_tmp_22);
          final ArrayList<Section> _tmpSections;
          final String _tmp_23;
          if (_stmt.isNull(_cursorIndexOfSections)) {
            _tmp_23 = null;
          } else {
            _tmp_23 = _stmt.getText(_cursorIndexOfSections);
          }
          _tmpSections = Converters.sectionsFromString(_tmp_23);
          // The 53 arguments are passed by position in the table's column order, so this call must
          // follow the AppData constructor's parameter order; any two neighbouring values of the
          // same type put in the wrong order would compile but swap those fields.
          _result = new AppData(_tmpId,_tmpName,_tmpMenuType,_tmpMenuColumns,_tmpHeaderColor,_tmpHeaderTextColor,_tmpMenuColor,_tmpMenuTextColor,_tmpContentColor,_tmpContentTextColor,_tmpBgImage,_tmpMenuHeaderImage,_tmpLogo,_tmpOnlyLogo,_tmpLoadingImage,_tmpVouchersUse,_tmpSearchUse,_tmpKeywordsUse,_tmpAppShareUse,_tmpGooglePlayUrl,_tmpAppStoreUrl,_tmpPhotoReporterUse,_tmpPhotoReporterEmail,_tmpCollapsingHeader,_tmpShowAboutApp,_tmpShowAdClose,_tmpAdMobEnabled,_tmpAndroidAdUnitId,_tmpIosAdUnitId,_tmpLoginUrls,_tmpFbLoginUrls,_tmpCustomIntroPage,_tmpLoginPage,_tmpLoginRegisterPage,_tmpLoginMethods,_tmpLoginText,_tmpLoginColor,_tmpRegisterText,_tmpRegisterColor,_tmpAccountDeletionEnabled,_tmpPinCode,_tmpFavoritesType,_tmpFavoritesColor,_tmpRegionNotificationsEnabled,_tmpNotificationRegions,_tmpCss,_tmpDialog,_tmpAdvertisement,_tmpBanners,_tmpAppUser,_tmpAppUserReferralId,_tmpRegisterData,_tmpSections);
        } else {
          // No row has this id, so get returns null rather than throwing; callers must handle the
          // missing record.
          _result = null;
        }
        return _result;
      } finally {
        // The statement is closed whether the row was read, was missing, or a column lookup threw.
        _stmt.close();
      }
    });
  }

  // Returns an empty list, so the database needs no converter instances supplied for this DAO; the
  // Converters methods used here are all called statically.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
