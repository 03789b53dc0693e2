/*
 * Defines the SQLite schema of the app's Room database and hands out the database's DAO
 * implementations. The anonymous open delegate creates, drops and validates five tables:
 * `app_data`, `senior_pas_branches`, `senior_pas_izs`, `rodinne_pasy_branches` and
 * `rodinne_pasy_jmk_branches`. Room calls the delegate while opening or migrating a connection.
 * The invalidation tracker and clearAllTables name the same five tables, so adding or renaming a
 * table means changing createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker
 * and clearAllTables together. Each DAO getter builds its implementation on first use, caches it
 * in a volatile field and returns that one instance for the life of this database object.
 */
package cz.syrerio.app.service.repository.local;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import cz.syrerio.app.service.repository.local.appdata.AppDataDao;
import cz.syrerio.app.service.repository.local.appdata.AppDataDao_Impl;
import cz.syrerio.app.service.repository.local.rodinnepasy.RodinnePasyBranchesDao;
import cz.syrerio.app.service.repository.local.rodinnepasy.RodinnePasyBranchesDao_Impl;
import cz.syrerio.app.service.repository.local.rodinnepasyjmk.RodinnePasyJmkBranchesDao;
import cz.syrerio.app.service.repository.local.rodinnepasyjmk.RodinnePasyJmkBranchesDao_Impl;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasBranchesDao_Impl;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasIZSDao;
import cz.syrerio.app.service.repository.local.seniorpas.SeniorPasIZSDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalDB_Impl extends LocalDB {
  // Each of the five DAO fields starts null and is filled at most once by its getter below. They
  // are volatile so that a thread taking the unsynchronized fast path sees a fully constructed
  // implementation, not a half-initialized one.
  private volatile AppDataDao _appDataDao;

  private volatile SeniorPasBranchesDao _seniorPasBranchesDao;

  private volatile SeniorPasIZSDao _seniorPasIZSDao;

  private volatile RodinnePasyBranchesDao _rodinnePasyBranchesDao;

  private volatile RodinnePasyJmkBranchesDao _rodinnePasyJmkBranchesDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // 29 is the schema version passed to Room, followed by two identity hashes. The first hash is
    // the same string that createAllTables writes into room_master_table, and Room compares the
    // stored value with these to decide whether an existing file matches this schema. Changing any
    // table definition here without also changing the version and hashes leaves them inconsistent.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(29, "a4eeaa2da78e8e399409c1d032b94a3a", "8a44d8fd3da7ef7d8993d302c6eab63f") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // `app_data` has 53 columns keyed by `id`. Flags and counters are INTEGER NOT NULL, and
        // most text columns are nullable. `appUserReferralId` is the one INTEGER column in this
        // table without NOT NULL. Every column's type and nullability must match the expected
        // TableInfo built in onValidateSchema, or validation fails on the next open.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `app_data` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `menuType` INTEGER NOT NULL, `menuColumns` INTEGER NOT NULL, `headerColor` TEXT, `headerTextColor` TEXT, `menuColor` TEXT, `menuTextColor` TEXT, `contentColor` TEXT, `contentTextColor` TEXT, `bgImage` TEXT, `menuHeaderImage` TEXT, `logo` TEXT, `onlyLogo` INTEGER NOT NULL, `loadingImage` TEXT, `vouchersUse` INTEGER NOT NULL, `searchUse` INTEGER NOT NULL, `keywordsUse` INTEGER NOT NULL, `appShareUse` INTEGER NOT NULL, `googlePlayUrl` TEXT, `appStoreUrl` TEXT, `photoReporterUse` INTEGER NOT NULL, `photoReporterEmail` TEXT, `collapsingHeader` INTEGER NOT NULL, `showAboutApp` INTEGER NOT NULL, `showAdClose` INTEGER NOT NULL, `adMobEnabled` INTEGER NOT NULL, `androidAdUnitId` TEXT, `iosAdUnitId` TEXT, `loginUrls` TEXT, `fbLoginUrls` TEXT, `customIntroPage` TEXT, `loginPage` INTEGER NOT NULL, `loginRegisterPage` INTEGER NOT NULL, `loginMethods` TEXT, `loginText` TEXT, `loginColor` TEXT, `registerText` TEXT, `registerColor` TEXT, `accountDeletionEnabled` INTEGER NOT NULL, `pinCode` TEXT, `favoritesType` TEXT, `favoritesColor` TEXT, `regionNotificationsEnabled` INTEGER NOT NULL, `notificationRegions` TEXT, `css` TEXT, `dialog` TEXT, `advertisement` TEXT, `banners` TEXT, `appUser` TEXT, `appUserReferralId` INTEGER, `registerData` TEXT, `sections` TEXT, PRIMARY KEY(`id`))");
        // `senior_pas_branches` and `senior_pas_izs` share one shape: an INTEGER primary key, one
        // nullable TEXT payload column and a nullable INTEGER `validTo`.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `senior_pas_branches` (`id` INTEGER NOT NULL, `branches` TEXT, `validTo` INTEGER, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `senior_pas_izs` (`id` INTEGER NOT NULL, `izs` TEXT, `validTo` INTEGER, PRIMARY KEY(`id`))");
        // Unlike the two tables above, both `rodinne_pasy` tables use a TEXT primary key `id`, so
        // their rows are looked up by string keys rather than numbers.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `rodinne_pasy_branches` (`id` TEXT NOT NULL, `branches` TEXT, `validTo` INTEGER, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `rodinne_pasy_jmk_branches` (`id` TEXT NOT NULL, `branches` TEXT, `validTo` INTEGER, PRIMARY KEY(`id`))");
        // The master table holds the identity hash Room checks on later opens. It is created here
        // with the data tables so that a new file gets both in one step.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps exactly one row, so running this again
        // overwrites the hash instead of failing on a duplicate key.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a4eeaa2da78e8e399409c1d032b94a3a')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the five data tables are dropped. room_master_table is left in place, and
        // createAllTables later replaces its single row.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `app_data`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `senior_pas_branches`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `senior_pas_izs`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `rodinne_pasy_branches`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `rodinne_pasy_jmk_branches`");
      }

      // No extra setup is needed after the tables are created, so this hook does nothing.
      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Runs on every open, so the invalidation tracker built by createInvalidationTracker is
        // bound to the live connection before any DAO query can register observers.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Before migrations run, full-text-search sync triggers are removed through Room's helper,
        // so that a migration altering tables is not blocked by leftover triggers.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // Nothing is needed after a migration; validation in onValidateSchema still runs to check
      // the result.
      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Rebuilds the expected definition of each table and compares it with what the open file
      // actually contains. Tables are checked in the order they were created. The first mismatch
      // returns a failure at once, so later tables are not inspected. The failure message names
      // the table and its model class, then prints the expected and the found definitions for
      // comparison.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // The initial capacity of 53 equals the number of columns put into the map below, one per
        // column in the CREATE statement for `app_data`.
        final Map<String, TableInfo.Column> _columnsAppData = new HashMap<String, TableInfo.Column>(53);
        // The Column arguments are the name, the declared SQL type, whether it is NOT NULL, its
        // position in the primary key (1 for `id`, 0 for every other column), the default value
        // (none) and where the definition came from. For example, `id` reads as INTEGER, not null,
        // first key column, no default.
        _columnsAppData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuType", new TableInfo.Column("menuType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuColumns", new TableInfo.Column("menuColumns", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("headerColor", new TableInfo.Column("headerColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("headerTextColor", new TableInfo.Column("headerTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuColor", new TableInfo.Column("menuColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuTextColor", new TableInfo.Column("menuTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("contentColor", new TableInfo.Column("contentColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("contentTextColor", new TableInfo.Column("contentTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("bgImage", new TableInfo.Column("bgImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("menuHeaderImage", new TableInfo.Column("menuHeaderImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // INTEGER columns such as this one are marked not null, matching the NOT NULL in the
        // CREATE statement. If a later schema made one of them nullable, this true would have to
        // become false.
        _columnsAppData.put("onlyLogo", new TableInfo.Column("onlyLogo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loadingImage", new TableInfo.Column("loadingImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("vouchersUse", new TableInfo.Column("vouchersUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("searchUse", new TableInfo.Column("searchUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("keywordsUse", new TableInfo.Column("keywordsUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("appShareUse", new TableInfo.Column("appShareUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("googlePlayUrl", new TableInfo.Column("googlePlayUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("appStoreUrl", new TableInfo.Column("appStoreUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("photoReporterUse", new TableInfo.Column("photoReporterUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("photoReporterEmail", new TableInfo.Column("photoReporterEmail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("collapsingHeader", new TableInfo.Column("collapsingHeader", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("showAboutApp", new TableInfo.Column("showAboutApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("showAdClose", new TableInfo.Column("showAdClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("adMobEnabled", new TableInfo.Column("adMobEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("androidAdUnitId", new TableInfo.Column("androidAdUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("iosAdUnitId", new TableInfo.Column("iosAdUnitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginUrls", new TableInfo.Column("loginUrls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("fbLoginUrls", new TableInfo.Column("fbLoginUrls", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("customIntroPage", new TableInfo.Column("customIntroPage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginPage", new TableInfo.Column("loginPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginRegisterPage", new TableInfo.Column("loginRegisterPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginMethods", new TableInfo.Column("loginMethods", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginText", new TableInfo.Column("loginText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("loginColor", new TableInfo.Column("loginColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("registerText", new TableInfo.Column("registerText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("registerColor", new TableInfo.Column("registerColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("accountDeletionEnabled", new TableInfo.Column("accountDeletionEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("favoritesType", new TableInfo.Column("favoritesType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("favoritesColor", new TableInfo.Column("favoritesColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("regionNotificationsEnabled", new TableInfo.Column("regionNotificationsEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("notificationRegions", new TableInfo.Column("notificationRegions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("css", new TableInfo.Column("css", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("dialog", new TableInfo.Column("dialog", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("advertisement", new TableInfo.Column("advertisement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("banners", new TableInfo.Column("banners", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("appUser", new TableInfo.Column("appUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // This is the only app_data column with INTEGER type and false for not-null, matching its
        // plain `INTEGER` declaration without NOT NULL.
        _columnsAppData.put("appUserReferralId", new TableInfo.Column("appUserReferralId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("registerData", new TableInfo.Column("registerData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppData.put("sections", new TableInfo.Column("sections", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The foreign-key and index sets are empty. Because TableInfo equality includes them, an
        // existing table that had gained a foreign key or an index would fail validation.
        final Set<TableInfo.ForeignKey> _foreignKeysAppData = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesAppData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppData = new TableInfo("app_data", _columnsAppData, _foreignKeysAppData, _indicesAppData);
        // Reads the live definition of `app_data` from the connection, so the comparison reflects
        // the actual file and not what this code intended to create.
        final TableInfo _existingAppData = TableInfo.read(connection, "app_data");
        // Any difference in columns, types, nullability, key position, foreign keys or indices
        // makes these unequal and ends validation with a failure.
        if (!_infoAppData.equals(_existingAppData)) {
          // The message starts with the table name followed by its model class in parentheses,
          // then prints the expected and the found definitions on separate lines.
          return new RoomOpenDelegate.ValidationResult(false, "app_data(cz.syrerio.app.service.model.appdata.AppData).\n"
                  + " Expected:\n" + _infoAppData + "\n"
                  + " Found:\n" + _existingAppData);
        }
        // The same three-column check is applied to `senior_pas_branches`. The capacity of 3
        // equals the number of columns put below.
        final Map<String, TableInfo.Column> _columnsSeniorPasBranches = new HashMap<String, TableInfo.Column>(3);
        _columnsSeniorPasBranches.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasBranches.put("branches", new TableInfo.Column("branches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasBranches.put("validTo", new TableInfo.Column("validTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSeniorPasBranches = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSeniorPasBranches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeniorPasBranches = new TableInfo("senior_pas_branches", _columnsSeniorPasBranches, _foreignKeysSeniorPasBranches, _indicesSeniorPasBranches);
        final TableInfo _existingSeniorPasBranches = TableInfo.read(connection, "senior_pas_branches");
        if (!_infoSeniorPasBranches.equals(_existingSeniorPasBranches)) {
          return new RoomOpenDelegate.ValidationResult(false, "senior_pas_branches(cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranches).\n"
                  + " Expected:\n" + _infoSeniorPasBranches + "\n"
                  + " Found:\n" + _existingSeniorPasBranches);
        }
        // `senior_pas_izs` is checked like the table above, but its payload column is `izs`
        // instead of `branches`.
        final Map<String, TableInfo.Column> _columnsSeniorPasIzs = new HashMap<String, TableInfo.Column>(3);
        _columnsSeniorPasIzs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasIzs.put("izs", new TableInfo.Column("izs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSeniorPasIzs.put("validTo", new TableInfo.Column("validTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSeniorPasIzs = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSeniorPasIzs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSeniorPasIzs = new TableInfo("senior_pas_izs", _columnsSeniorPasIzs, _foreignKeysSeniorPasIzs, _indicesSeniorPasIzs);
        final TableInfo _existingSeniorPasIzs = TableInfo.read(connection, "senior_pas_izs");
        if (!_infoSeniorPasIzs.equals(_existingSeniorPasIzs)) {
          return new RoomOpenDelegate.ValidationResult(false, "senior_pas_izs(cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZSList).\n"
                  + " Expected:\n" + _infoSeniorPasIzs + "\n"
                  + " Found:\n" + _existingSeniorPasIzs);
        }
        // The `id` column is declared TEXT here. An older file that still had an INTEGER `id` in
        // this table would fail validation at this step.
        final Map<String, TableInfo.Column> _columnsRodinnePasyBranches = new HashMap<String, TableInfo.Column>(3);
        _columnsRodinnePasyBranches.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRodinnePasyBranches.put("branches", new TableInfo.Column("branches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRodinnePasyBranches.put("validTo", new TableInfo.Column("validTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRodinnePasyBranches = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRodinnePasyBranches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRodinnePasyBranches = new TableInfo("rodinne_pasy_branches", _columnsRodinnePasyBranches, _foreignKeysRodinnePasyBranches, _indicesRodinnePasyBranches);
        final TableInfo _existingRodinnePasyBranches = TableInfo.read(connection, "rodinne_pasy_branches");
        if (!_infoRodinnePasyBranches.equals(_existingRodinnePasyBranches)) {
          return new RoomOpenDelegate.ValidationResult(false, "rodinne_pasy_branches(cz.syrerio.app.service.model.custom.rodinnepasy.RodinnePasyBranches).\n"
                  + " Expected:\n" + _infoRodinnePasyBranches + "\n"
                  + " Found:\n" + _existingRodinnePasyBranches);
        }
        // `rodinne_pasy_jmk_branches` repeats the shape of `rodinne_pasy_branches`: a TEXT key, a
        // nullable TEXT `branches` column and a nullable INTEGER `validTo`.
        final Map<String, TableInfo.Column> _columnsRodinnePasyJmkBranches = new HashMap<String, TableInfo.Column>(3);
        _columnsRodinnePasyJmkBranches.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRodinnePasyJmkBranches.put("branches", new TableInfo.Column("branches", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRodinnePasyJmkBranches.put("validTo", new TableInfo.Column("validTo", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysRodinnePasyJmkBranches = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesRodinnePasyJmkBranches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRodinnePasyJmkBranches = new TableInfo("rodinne_pasy_jmk_branches", _columnsRodinnePasyJmkBranches, _foreignKeysRodinnePasyJmkBranches, _indicesRodinnePasyJmkBranches);
        final TableInfo _existingRodinnePasyJmkBranches = TableInfo.read(connection, "rodinne_pasy_jmk_branches");
        if (!_infoRodinnePasyJmkBranches.equals(_existingRodinnePasyJmkBranches)) {
          return new RoomOpenDelegate.ValidationResult(false, "rodinne_pasy_jmk_branches(cz.syrerio.app.service.model.custom.rodinnepasyjmk.RodinnePasyJmkBranches).\n"
                  + " Expected:\n" + _infoRodinnePasyJmkBranches + "\n"
                  + " Found:\n" + _existingRodinnePasyJmkBranches);
        }
        // This point is reached only when all five tables match their expected definitions. A
        // successful result carries no message.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no shadow tables and no views, so every
    // observed name below is a plain table.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the five tables whose changes are tracked. A table left out of this list would never
    // notify observers, even if its DAO queries it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "app_data","senior_pas_branches","senior_pas_izs","rodinne_pasy_branches","rodinne_pasy_jmk_branches");
  }

  @Override
  public void clearAllTables() {
    // Clears all five data tables. The false is the flag for foreign keys, consistent with the
    // empty foreign-key sets checked in onValidateSchema. room_master_table is not listed, so the
    // schema identity survives a clear.
    super.performClear(false, "app_data", "senior_pas_branches", "senior_pas_izs", "rodinne_pasy_branches", "rodinne_pasy_jmk_branches");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes that its implementation reports needing, so
    // Room can check that the converters configured for this database cover them.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppDataDao.class, AppDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SeniorPasBranchesDao.class, SeniorPasBranchesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SeniorPasIZSDao.class, SeniorPasIZSDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RodinnePasyBranchesDao.class, RodinnePasyBranchesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RodinnePasyJmkBranchesDao.class, RodinnePasyJmkBranchesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required, so an empty set is returned.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are supplied, so the spec map passed in is not consulted and the
    // returned list is always empty.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns one shared AppDataDao_Impl bound to this database, created on first call.
  @Override
  public AppDataDao appDataDao() {
    // The fast path reads the volatile field without locking. Once the DAO exists, later calls
    // never enter the synchronized block.
    if (_appDataDao != null) {
      return _appDataDao;
    } else {
      // Locking on the database instance serializes the first creation. The second null check
      // inside the lock stops two threads that both saw null from each building their own
      // implementation.
      synchronized(this) {
        if(_appDataDao == null) {
          _appDataDao = new AppDataDao_Impl(this);
        }
        return _appDataDao;
      }
    }
  }

  // Uses the same double-checked creation as appDataDao, caching a single
  // SeniorPasBranchesDao_Impl in its own field.
  @Override
  public SeniorPasBranchesDao seniorPasBranchesDao() {
    if (_seniorPasBranchesDao != null) {
      return _seniorPasBranchesDao;
    } else {
      synchronized(this) {
        if(_seniorPasBranchesDao == null) {
          _seniorPasBranchesDao = new SeniorPasBranchesDao_Impl(this);
        }
        return _seniorPasBranchesDao;
      }
    }
  }

  // Uses the same double-checked creation, caching a single SeniorPasIZSDao_Impl. All five getters
  // lock on this object, so a first call to one getter briefly waits on a first call to another.
  @Override
  public SeniorPasIZSDao seniorPasIZSDao() {
    if (_seniorPasIZSDao != null) {
      return _seniorPasIZSDao;
    } else {
      synchronized(this) {
        if(_seniorPasIZSDao == null) {
          _seniorPasIZSDao = new SeniorPasIZSDao_Impl(this);
        }
        return _seniorPasIZSDao;
      }
    }
  }

  // Uses the same double-checked creation, caching a single RodinnePasyBranchesDao_Impl.
  @Override
  public RodinnePasyBranchesDao rodinnePasyBranchesDao() {
    if (_rodinnePasyBranchesDao != null) {
      return _rodinnePasyBranchesDao;
    } else {
      synchronized(this) {
        if(_rodinnePasyBranchesDao == null) {
          _rodinnePasyBranchesDao = new RodinnePasyBranchesDao_Impl(this);
        }
        return _rodinnePasyBranchesDao;
      }
    }
  }

  // Uses the same double-checked creation, caching a single RodinnePasyJmkBranchesDao_Impl. The
  // returned instance never changes for the life of this database object.
  @Override
  public RodinnePasyJmkBranchesDao rodinnePasyJmkBranchesDao() {
    if (_rodinnePasyJmkBranchesDao != null) {
      return _rodinnePasyJmkBranchesDao;
    } else {
      synchronized(this) {
        if(_rodinnePasyJmkBranchesDao == null) {
          _rodinnePasyJmkBranchesDao = new RodinnePasyJmkBranchesDao_Impl(this);
        }
        return _rodinnePasyJmkBranchesDao;
      }
    }
  }
}
