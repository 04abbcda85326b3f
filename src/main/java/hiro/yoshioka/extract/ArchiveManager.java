/*
 * Extracts a jar, ear, war or zip file into a folder under extractPath, named after the archive
 * with dots turned into underscores. It recurses into archives found inside the archive. It can
 * also search the archives under a directory for entries whose names match a regex. Callers set
 * the extract path, then call setFile, then call extract or run. stackPath holds one folder
 * segment for each archive currently open: a nested archive pushes a segment before recursing, and
 * every extract pass pops one when its entries are done. createFilePath joins these segments to
 * place each entry. The listener is told each entry name and the final result.
 */
package hiro.yoshioka.extract;

import hiro.yoshioka.util.DirCleaner;
import hiro.yoshioka.util.FileList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * アーカイブの指定場所への展開
 * 
 * 対象ファイルの指定
 * 展開先->ディレクトリ名の自動生成
 *          →format name_拡張子
 */
public class ArchiveManager implements IArchiveManager,Runnable{
	private String _regex;
	private static Log log = LogFactory.getLog(ArchiveManager.class);
	/**
	 * Must match the whole name, so "lib/a.jar.bak" is not taken for an archive.
	 */
	private static String ARC_EXTENSION_PATTERN = "(.*)[.](jar|ear|war|zip)";
	/**
	 * Each stored pattern is wrapped in "!", and extract strips the first and last character
	 * before compiling it.
	 */
	private String[] ignore_patterns = {"!hogehogehoge!"};// 展開しないリスト
	File filePath;// 現在対象となるアーカイブファイル
	String extractPath = null;// 現在の展開ディレクトリパス
	Stack<String> stackPath = null;
	String folder_name;// 展開用フォルダ名
	/**
	 * Kept in step with ignore_patterns: addIgnorePattern appends here and then rebuilds the array
	 * from this list.
	 */
	List<String> ignorePatternList =
		new ArrayList<String>();
	/**
	 * When true, a nested archive file is deleted after its contents have been expanded next to
	 * it.
	 */
	private boolean doMelt = true;// 展開後、アーカイブファイルを削除する
	private ArchiveManagerListener observer;
	/**
	 * Used on the full path in setFile and on entry names in extract, case-insensitively, so
	 * "LIB.JAR" also counts.
	 */
	Pattern p = Pattern.compile(ARC_EXTENSION_PATTERN,
			Pattern.CASE_INSENSITIVE);
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try{
			ArchiveManager obj = new ArchiveManager();
			Map<File, List<ZipEntry>> f = obj.
				lookup(new File("C:/tool/eclipse-modeling-ganymede-incubation-win32/eclipse/plugins"),".*ISafeRunnable.class");
			for(Iterator<File> ite = f.keySet().iterator();ite.hasNext();){
				File key = ite.next();
				System.out.println("archive file["+key.getAbsolutePath()+"]");
				List<ZipEntry> list = f.get(key);
				for(Iterator<ZipEntry> ite2 = list.iterator();ite2.hasNext();){
					ZipEntry ze = ite2.next();
					System.out.println("  "+ze.getName()+"/"+ze.getCompressedSize()+"/"+ze.getSize());
				}
			}
			System.out.println("done...");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * @param filePath
	 */
	public boolean setFile(String filePath){
		// Example: "C:/x/app.war" matches, gives folder_name "app_war", and starts the stack with
		// "app_war" plus the separator.
		Matcher mat = p.matcher(filePath);
		if(mat.matches()) {
			this.filePath = new File(filePath);
			String name = this.filePath.getName();
			this.stackPath = new Stack<String>();
			this.folder_name = name.replace('.', '_');
			this.stackPath.push(this.folder_name + File.separator);
			if(log.isDebugEnabled()) log.warn("name="+name+" foler_name="+ this.folder_name);
			// Relies on extractPath being set already; with it null, File resolves folder_name
			// against the working directory.
			if(getCreatedDirAtExt().exists()){
				// Deletes an earlier output folder of the same name so old files do not mix with
				// the new extraction.
				if(log.isInfoEnabled()) log.info("同名ディレクトリ削除 "+(new DirCleaner(getCreatedDirAtExt().getAbsolutePath()).deleteAllDir()));
			}
			return true;
		}else{
			if(log.isWarnEnabled()) log.warn("解凍不可のファイルです。 : "+filePath);
			return false;
		}
	}
	public String getExtractPath() {
		return extractPath;
	}
	public void setExtractPath(String path) {
		extractPath = path;
	}
	/**
	 * 
	 * @return
	 */
	public File getCreatedDirAtExt(){
		File f = new File(extractPath,this.folder_name);
		if(log.isDebugEnabled()) log.debug("解凍時作成ディレクトリ :"+f);
		return f;
	}
	/**
	 * 
	 * @param pattern
	 * @return
	 */
	public String addIgnorePattern(String pattern){
		// The pattern is a regex that must match the full entry name of a nested archive, with no
		// case distinction, to keep that archive from being expanded.
		ignorePatternList.add("!"+pattern+"!");
		String[] newArray = new String[ignorePatternList.size()];
		ignore_patterns = ignorePatternList.toArray(newArray);
		return ignorePatternList.toString();
	}
	public ArchiveManager(){
		// Copies the initial placeholder into the list so that later additions keep it in the
		// rebuilt array.
		for(int i = 0;i < ignore_patterns.length;i++){
			ignorePatternList.add(ignore_patterns[i]);
		}
	}
	/**
	 * Returns false if setFile has not accepted a file, if the target directory cannot be created,
	 * or if any IOException occurs, including an entry that points outside the target.
	 */
	public boolean extract(){
		ZipFile zf = null;
		try{
			if(filePath != null){
				// 展開先ディレクトリを作成しておく
				File f = new File(extractPath);
				if(!f.exists()){
					boolean createret = f.mkdirs();
					if(!createret) {
						log.warn("mkdir failed");
						return false;
					}
				}else{
					if(log.isInfoEnabled()) log.info("解凍先ディレクトリ : "+f);
				}
			}else{
				log.warn("filePathがnullです");
				return false;
			}
			// This ZipFile is closed by the finally block of the private extract.
			zf = new ZipFile(filePath);
			extract(zf);
			return true;
		}catch(IOException ioe){
			ioe.printStackTrace();
			return false;
		}
	}
	/**
	 * アーカイブファイルを対象にregexに合致するファイルの一覧を検索する。
	 * @param dir
	 * @param regex
	 * @return マップ<アーカイブファイル,リスト<ZipEntry>>
	 */
	public Map<File,List<ZipEntry>> lookup(File dir, String regex)
	throws FileNotFoundException, IOException{
		// FileList, built with the archive pattern, collects the candidate archive files under
		// dir.
		FileList fl = new FileList(ARC_EXTENSION_PATTERN);
		File[] fArcs = fl.getMatches(dir,-1);
		if(log.isInfoEnabled()) log.info("対象アーカイブファイル数:"+fArcs.length);
		// An archive becomes a key only once it has at least one non-directory entry whose full
		// name matches regex; for example, ".*ISafeRunnable.class" matches
		// "org/x/ISafeRunnable.class".
		Map<File,List<ZipEntry>> fmap = new HashMap<File,List<ZipEntry>>();// ファイルと対象ファイル一覧のマップ

		for(int i = 0;i < fArcs.length;i++){
			ZipFile zf = new ZipFile(fArcs[i]);
			Enumeration<? extends ZipEntry> enums = zf.entries();
			try{
				while(enums.hasMoreElements()){
					ZipEntry ze = enums.nextElement();
					String name = ze.getName();
					if(!ze.isDirectory() &&
							name.matches(regex)){// マッチング
						List<ZipEntry> list=null;
						if(!fmap.containsKey(fArcs[i])){
							list = new ArrayList<ZipEntry>();
							fmap.put(fArcs[i], list);
						}else{
							list = fmap.get(fArcs[i]);
						}
						list.add(ze);
					}
				}
			}finally{
				// The ZipFile is closed, so the returned entries still give names and sizes, but
				// reading their data needs a new ZipFile.
				if(zf  != null) zf.close();
			}
		}
		return fmap;
	}
	/**
	 * Keeps its ZipFile open so that entries can be read through getInputStream until dispose, or
	 * finalize, closes it. lookupEntrys fills fZipEntries.
	 */
	public class EntryInfo {
		ZipFile fZipFile;
		ZipEntry[] fZipEntries;
		private EntryInfo(File f) throws IOException{
				fZipFile = new ZipFile(f);
		}
		/**
		 * 
		 * @return
		 */
		public Enumeration<? extends ZipEntry> getEntries(){
			return fZipFile.entries();
		}
		@Override
		protected void finalize() throws Throwable {
			dispose();
			super.finalize();
		}
		/**
		 * 
		 * @param ze
		 * @return
		 * @throws ZipException
		 * @throws IOException
		 */
		public InputStream getInputStream(ZipEntry ze) throws ZipException, IOException{
			return fZipFile.getInputStream(ze);
		}
		/**
		 * zipエントリ
		 * @return
		 */
		public ZipEntry[] getZipEntries(){
			return fZipEntries;
		}
		/**
		 * 拡張子無しエントリ名
		 * @param ze
		 * @return
		 */
		public String getWithOutExtentionName(ZipEntry ze){
			String name = ze.getName();
			// Group 2 is the last path segment up to its last dot, e.g. "a/b/C.x.class" gives
			// "C.x". A last segment without a dot is returned whole.
			Pattern p = Pattern.compile("(.*/)?([^/]*)([.][^/]*)");
			Matcher m = p.matcher(name);
			if(!m.matches()) return name.substring(name.lastIndexOf('/') + 1);
			return m.group(2);
		}
		public void dispose(){
			try{
				if(this.fZipFile != null) this.fZipFile.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}// innser class
	/**
	 * @param dir ディレクトリ
	 * @param regex 正規表現
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException 
	 */
	public EntryInfo lookupEntrys(File dir, String regex)
	throws FileNotFoundException, IOException{
		FileList fl = new FileList(ARC_EXTENSION_PATTERN);
		File[] fArcs = fl.getMatches(dir,1);
		if(log.isInfoEnabled()) log.info("対象アーカイブファイル数:"+fArcs.length);
		// Returns null unless exactly one archive was found; only then is the EntryInfo, and its
		// open ZipFile, created.
		if(fArcs.length != 1) return null;
		EntryInfo ei = new EntryInfo(fArcs[0]);// 必ず１つ
		List<ZipEntry> list = new ArrayList<ZipEntry>();

		Enumeration<? extends ZipEntry> enums = ei.getEntries();
		while(enums.hasMoreElements()){
			ZipEntry ze = enums.nextElement();
			String name = ze.getName();
			if(!ze.isDirectory() &&
					name.matches(regex)){// マッチング
				list.add(ze);
			}
		}
		// Only matching non-directory entries are stored, in the order the zip lists them.
		ei.fZipEntries = list.toArray(new ZipEntry[list.size()]);
		return ei;
	}
	/**
	 * 
	 * @param dir
	 * @param regex
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static String[] lookupClassNames(File dir, String regex)
	throws FileNotFoundException, IOException{
		// Turns matching entries into dotted names; for example, "a/b/C.class" becomes "a.b.C".
		// replaceAll removes every ".class" in the name, not only the last one.
		FileList fl = new FileList(ARC_EXTENSION_PATTERN);
		File[] fArcs = fl.getMatches(dir,1);
		if(log.isInfoEnabled()) log.info("対象アーカイブファイル数:"+fArcs.length);
		
		List<String> list = new ArrayList<String>();

		for(int i = 0;i < fArcs.length;i++){
			ZipFile zf = new ZipFile(fArcs[i]);
			Enumeration<? extends ZipEntry> enums = zf.entries();
			try{
				while(enums.hasMoreElements()){
					ZipEntry ze = enums.nextElement();
					String name = ze.getName();
					if(!ze.isDirectory() &&
							name.matches(regex)){// マッチング
						list.add(ze.getName().replaceAll("[.]class", "").
								replace('/', '.'));
					}
				}
			}finally{
				if(zf  != null) zf.close();
			}
		}
		return list.toArray(new String[list.size()]);
	}
	/**
	 * アーカイブの指定場所への展開
	 * 再帰的処理を行う。
	 * 展開場所は、格納フォルダ名(アーカイブ名とファイル拡張子に基づいて作成)
	 * + Entryの階層に合わせたディレクトリ
	 * （上位フォルダは合致すれば、既に作っているのでcreateしなくてもよい）
	 * +Entry単位
	 */
	private void extract(ZipFile zf)
	throws FileNotFoundException, IOException{
		// Runs once for each archive level. Its entries are placed under the current stackPath,
		// and the segment on top of the stack is popped at the end.
		Enumeration<? extends ZipEntry> enums = zf.entries();
		if(log.isInfoEnabled()) log.info(zf.toString());

		try{
			while(enums.hasMoreElements()){
				ZipEntry ze = enums.nextElement();
				String name = ze.getName();
				if(observer != null) observer.locationOfExtract(name);
				// createFilePath throws for an entry such as "../x" that would leave extractPath,
				// which stops the whole extraction.
				File f = createFilePath(name);
				if(ze.isDirectory()){
					processEntryDirectory(createFilePath(name));
				}else{
					if(log.isInfoEnabled()) log.info(f.toString());
					// The entry's parent folders may not have their own directory entries in the
					// zip, so they are created here.
					createParentDirectories(f); // 親ディレクトリを作成
					BufferedOutputStream bos =
						new BufferedOutputStream(new FileOutputStream(f));

					//stream to file
					int len;
					//バッファサイズ
					int bufsize = 1024;
					byte[] buf = new byte[bufsize];
					//入力ファイルを読み取って出力ファイルに書き込む
					BufferedInputStream input = null;
					try{
						input = new BufferedInputStream(zf.getInputStream(ze));
						if(log.isDebugEnabled()) log.debug("ava?"+input.available());
						while((len = input.read(buf, 0, bufsize)) != -1){
							bos.write(buf, 0, len);
						}
					}finally{
						if(input != null) input.close();
						bos.close();
					}
					//時刻設定を行う
					f.setLastModified(ze.getTime());
					// Nested archives are found by entry name; for example, "lib/a.jar" matches.
					Matcher mat = p.matcher(name);
					if(mat.matches()) {// アーカイブか否か
						// 展開対象判定
						boolean isExpand = true;
						for(int i = 0;i < ignore_patterns.length;i++){
							// Patterns are compiled for each entry, without the "!" that wraps them,
							// and must match the whole entry name, case-insensitively.
							Pattern pi = Pattern.compile(ignore_patterns[i].substring(1, ignore_patterns[i].length() - 1),Pattern.CASE_INSENSITIVE);
							Matcher mati = pi.matcher(name);
							if(mati.matches()){
								isExpand = false;
								break;
							}
						}
						if(isExpand){
							// For "lib/a.jar", pushes "lib/a_jar" plus the separator, so its
							// contents go to extractPath/app_war/lib/a_jar/.
							stackPath.push(name.replace('.', '_') + File.separator);
							processEntryDirectory(createFilePath(""),ze.getTime());// 自分を作成
							// 再帰せよ
							extract(new ZipFile(f));
							if(this.doMelt) f.delete();// アーカイブ解凍後、ファイル削除
						}
					}
				}
			}
			// The top-level call pops the segment set by setFile, leaving the stack empty, so
			// setFile must be called again before another extract.
			if(!stackPath.empty()) stackPath.pop();
		}finally{
			if(zf  != null) zf.close();
		}
	}
	/**
	 * カレントなパスを考慮したファイルオブジェクト生成
	 * @param entry
	 * @return
	 * @throws IOException 
	 */
	protected File createFilePath(String entry) throws IOException{
		// Example: with the stack "app_war/" and "lib/a_jar/", the entry "X.class" becomes
		// extractPath/app_war/lib/a_jar/X.class.
		StringBuilder path = new StringBuilder();
		for(String p : stackPath){
			path.append(p);
		}
		File f = new File(new File(extractPath,path.toString()),entry);
		String basePath = new File(extractPath,"").getCanonicalPath();
		String targetPath = f.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/outer" from passing as inside "/out".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if(!targetPath.equals(basePath) && !targetPath.startsWith(prefix)){
			throw new IOException("展開先ディレクトリ外のエントリです : "+entry);
		}
		return f;
	}
	/**
	 * エントリの親ディレクトリを作成します。
	 *
	 * @param entry エントリ
	 */
	protected void createParentDirectories(File entry)
	throws IOException{
		// Directories are only created when missing. A failure is logged, not thrown, so the file
		// write that follows fails instead.
		if(!entry.getParentFile().exists()){
			processEntryDirectory(entry.getParentFile());
		}
	}
	/**
	 * ディレクトリを作成します。
	 *
	 * @param fileDir ディレクトリ
	 * @param time 時刻
	 */
	protected void processEntryDirectory(File fileDir,long time)
	throws IOException{
		// Creates the directory first, because the time can only be set on a directory that
		// exists.
		processEntryDirectory(fileDir);
		//時刻設定を行う
		fileDir.setLastModified(time);
	}
	/**
	 * ディレクトリを作成します。
	 *
	 * @param fileDir ディレクトリ
	 */
	protected void processEntryDirectory(File fileDir)
	throws IOException{
		if(fileDir.exists()){//既に同じディレクトリが存在するか確認します
			if(!fileDir.isDirectory()){
				if(log.isWarnEnabled()) log.warn("作成しようとしたディレクトリ["+fileDir+"]と同名ファイルが存在します.");
			}
		}else{
			if(!fileDir.mkdirs()){
				if(log.isWarnEnabled()) log.warn("ディレクトリ["+fileDir+"]の作成に失敗.");
			}
		}
	}
	/*
	 * run()は一つのファイルの解凍を行う
	 */
	public void run(){
		boolean ret = extract();
		if(observer != null) observer.doneExtract(ret);
	}
	/*
	 * (非 Javadoc)
	 * @see hiro.yoshioka.extract.IArchiveManager#addArchiveManagerListener(hiro.yoshioka.extract.ArchiveManagerListener)
	 */
	public void addArchiveManagerListener(
			ArchiveManagerListener listener) {
		// Holds one listener only; each call replaces the previous one.
		this.observer = listener;
	}
}
