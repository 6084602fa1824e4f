package com.garrezo.ide.update;

import com.garrezo.core.AppInfo;
import com.garrezo.util.Checksum;
import com.garrezo.util.FileUtil;
import com.garrezo.util.Log;
import com.garrezo.util.OemInfo;
import com.garrezo.util.StringUtil;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.IStatus;

/**
 * Settings and helpers for the updater: install paths, update urls
 * and download verification.
 */
public class UpdateConfig
{
  /**
   * Read once when the class loads, so logDebug output cannot be switched on or off later in the
   * run.
   */
  private static boolean developmentMode = AppInfo.isDebugVersion();
  
  // the oem being used
  final String oem;

  // our os
  final String os;
  
  // our version
  final String version;

  // are we devel
  final boolean devel;

  // are we windows
  final boolean isWin;

  final String newline, doubleNewline;

  final String updateRepoUrl, updateCheckUrl;
  final Path mainPath, pluginsPath, downloadPath, trashPath, unzipDir;
  public static final String VERSION_FILE =  "version.txt";
  public static final String LIST_FILE = "list2.txt";

  /**
   * isWin holds only for exactly "win" (case-sensitive). All local paths hang off installRoot; for
   * example, root /opt/x gives /opt/x/updates/download and /opt/x/updates/trash.
   */
  UpdateConfig(Path installRoot, String oem, String updateCheckUrl, String updateRepoUrl,
      String version, String os, boolean devel)
  {
    this.devel = devel;
    this.version = version;
    this.os = os;
    this.oem = oem;
    
    isWin = "win".equals(os);
    newline = isWin ? "\r\n" : "\n";
    // For example, "\r\n\r\n" on Windows and "\n\n" elsewhere.
    doubleNewline = newline + newline;

    this.updateRepoUrl = updateRepoUrl;
    this.updateCheckUrl = updateCheckUrl;
    mainPath = installRoot;
    pluginsPath = installRoot.resolve("ide/plugins");
    downloadPath = installRoot.resolve("updates/download");
    trashPath = installRoot.resolve("updates/trash");
    unzipDir = downloadPath.resolve("unzip");
  }//fn
  
  UpdateConfig(Path installRoot, String oem, String updateCheckUrl, String updateRepoUrl)
  {
    this(installRoot, oem, updateCheckUrl, updateRepoUrl, AppInfo.getVersion(), AppInfo.getOsName(), AppInfo.isDebugVersion());
  }//fn
  
  UpdateConfig(Path installRoot, OemInfo oemPropertyFile)
  {
    this(installRoot, oemPropertyFile.getOemCode(), oemPropertyFile.getUpdateCheckUrl(), oemPropertyFile.getUpdateRepoUrl());
  }//fn
  
  @Override
  public String toString()
  {
    // The placeholders {0} to {12} must stay in step with the argument order below.
    String u = "UpdaterHelper [devel={0}, isWin={1}, os={2}, NL={3}, NLNL={4}, oem={5}, updateRepoUrl={6}, updateCheckUrl={7}, localMainPath={8}, localPluginsPath={9}, localDownloadPath={10}, localTrashPath={11}, version={12}]";
    return MessageFormat.format(u, devel, isWin, os, newline, doubleNewline,
        oem, updateRepoUrl, updateCheckUrl, mainPath, pluginsPath, downloadPath, trashPath, version);
  }//fn

  static Path getInstallRoot()
  {
    // When AppInfo.isDebugVersion() is true, updates work under a separate subfolder instead of the install
    // root itself.
    if (AppInfo.isDebugVersion()) {
      return AppInfo.getMainDir().toPath()
          .resolve("updates_fake_root");
    }
    return AppInfo.getMainDir().toPath();
  }//fn

  boolean hasUpdateUrls()
  {
    // True if either URL passes the check; one URL alone is enough.
    return (StringUtil.hasText(updateCheckUrl) || StringUtil
        .hasText(updateRepoUrl));
  }//fn

  boolean hasRepoUrl()
  {
    return (StringUtil.hasText(updateRepoUrl));
  }//fn
  
  Path getUpdateDoneFile()
  {
    return mainPath.resolve("updates/updatedone.txt");
  }//fn

  Path getUpdateScript()
  {
    return mainPath
        .resolve("updates/doupdate" + (isWin ? ".bat" : ".sh"));
  }//fn
  
  /** The single zip of an older update design, removed before a check. */
  Path getZipFile()
  {
    return downloadPath.resolve("update.zip");
  }//fn

  /** The script of an older update design, removed before a check; not the pending doupdate script. */
  Path getScriptFile()
  {
    return downloadPath.resolve("update" + (isWin ? ".bat" : ".sh"));
  }//fn

  Path getDownloadedVersionFile()
  {
    return downloadPath.resolve(VERSION_FILE);
  }//fn

  Path getDownloadedListFile()
  {
    return downloadPath.resolve(LIST_FILE);
  }//fn
  
  /**
  * Downloads a file and checks its size and checksum.
  * 
  * @param expectedSize size to check against, ignored if negative
  * @param expectedSha checksum to check against, if given
  * @return 0 if all is good, else the non-zero result of the download
  */
  @SneakyThrows
  static int downloadAndVerify(String urlString, Path fileToUpdate,
      int connectTimeout, int readTimeout, long expectedSize, String expectedSha)
  {
    URL url;
    try {
      url = new URL(urlString);
      // Any existing file is removed and an empty one is created before downloading. A stale copy
      // therefore never survives a failed attempt.
      Files.createDirectories(fileToUpdate.getParent());
      Files.deleteIfExists(fileToUpdate);
      Files.createFile(fileToUpdate);
    } catch (Exception e) {
      String m = Messages.UpdaterHelper_CouldNotPrep + fileToUpdate
          + " : " + e.getMessage();
      throw new UpdateException(m, e);
    }


    try {
      int result = FileUtil.download(fileToUpdate, url,
          connectTimeout, readTimeout);
      // A non-zero download result is returned as is, and size and checksum are not checked.
      if (result != 0) return result;
    } catch (Exception e) {
      String m = Messages.UpdaterHelper_CouldntDown + url.toString()
          + " : " + e.getMessage();
      throw new UpdateException(m, e);
    }


    try {
      long n = Files.size(fileToUpdate);
      // A negative expectedSize turns off the size check.
      if (expectedSize >= 0 && n != expectedSize) {
        throw new UpdateException(Messages.UpdaterHelper_ErrDown
            + url + Messages.UpdaterHelper_SizeMismatch + expectedSize
            + " vs " + n);
      }

      String sha;
      if (StringUtil.hasText(expectedSha)) {
        sha = Checksum.toHex(Checksum.digest(
            fileToUpdate.toFile()));
        // The comparison is exact, so expectedSha must use the same letter case as the computed
        // value.
        if (!expectedSha.equals(sha)) {
          throw new UpdateException(Messages.UpdaterHelper_ErrDow
              + url + Messages.UpdaterHelper_BadSha + expectedSha
              + " vs " + sha);
        }
      }
    } catch (UpdateException ex) {
      throw ex;
    } catch (Exception e) {
      String m = Messages.UpdaterHelper_UnexpErr+ e.getMessage();
      throw new UpdateException(m, e);
    }

    
    return 0;
  }//fn

  public static void logDebug(String s)
  {
    if (developmentMode) Log.log(s);
  }//fn
  
  public static void log(String s)
  {
    Log.log(s);
  }//fn

  /**
   * For example, repo "r", oem "x", version "1.2", os "win" and fn "list2.txt" give
   * "r/x_1.2_win/list2.txt".
   */
  static String buildUpdateUrl(String repo, String oem , String version, String os, String fn)
  {
    StringBuilder sb = new StringBuilder();
    sb.append(repo).append("/").append(oem).append("_").append(version).append("_").append(os).append("/").append(fn);
    return sb.toString();
  }//fn
  
  protected static void printCheckResult()
  {
    UpdateConfig config = new UpdateConfig(UpdateConfig.getInstallRoot(), OemInfo.getInstance());
    UpdateChecker checker = UpdateChecker.create(false, config);
    System.out.println(checker.result);
  }//fn

  protected static void runUpdateCheck() throws UpdateException
  {
    Updater u = new Updater();
    UpdateChecker checker = u.checkForUpdates(true);
    System.out.println(checker);
    // Only a NEW_AVAIL status goes on to update.
    if (checker.getResult().getStatus() == UpdateStatus.NEW_AVAIL) {
      IStatus rst = u.updateOnline(null);
      System.out.println(rst);
    }
  }//fn

  public static void main(String[] args) throws UpdateException
  {
    runUpdateCheck();
  }//fn

}//class
