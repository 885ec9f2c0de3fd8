/*
 * Copies a source directory tree into a destination tree, replacing each "@token@" match (the
 * token wrapped in at-signs) with the replacement text in both path names and file contents. Ant
 * calls the setters for the task attributes, then execute, which checks them and starts the
 * recursive copyFiles walk. copyFiles mirrors directories and hands each regular file to copy. All
 * three methods read the shared token and replacement fields, so these must be set before execute
 * runs.
 */
package com.mirero.ant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class RenameTask extends Task {

	private File srcDir;
	private File destDir;
	private String token;
	private String replacement;
	
	@Override
	public void execute() throws BuildException {
		log("srcDir=" + srcDir, Project.MSG_INFO);
		log("destDir=" + destDir, Project.MSG_INFO);
		log("token=" + token, Project.MSG_INFO);
		log("replacement=" + replacement, Project.MSG_INFO);

		// A missing or invalid setting only logs an error and returns, so the build does not fail.
		if(null == srcDir || !srcDir.exists() || !srcDir.isDirectory()){
			log("[" + srcDir + "] is not a directory1!", Project.MSG_ERR);
			return;
		}
		
		if(null == destDir) {
			log("[" + destDir + "] is not a directory1!", Project.MSG_ERR);
			return;			
		}
		
		// The destination is created before token and replacement are checked, so it may exist
		// even when the run stops below.
		if(!destDir.exists()) {
			destDir.mkdirs();
		}
		
		if(null == token) {
			log("token is null!", Project.MSG_ERR);
			return;			
		}

		if(null == replacement) {
			log("replacement is null!", Project.MSG_ERR);
			return;			
		}

		// Any exception from the walk is logged instead of rethrown.
		try {
			copyFiles(srcDir.toString(), destDir.toString());
		} catch (Exception e) {
			log(e, Project.MSG_ERR);
		}
	}
	
	public void copyFiles(String srcPath, String destPath) {
		
		// "@token@" in the target path is replaced as well
		destPath = destPath.replace("@" + token + "@", replacement);
		File file = new File(srcPath);
		if (file.isDirectory()) {
			File f = new File(destPath);
			if(!f.exists()) {
				f.mkdir();
			}
			//得到目录下的文件
			File[] files = file.listFiles();
			for (File f2 : files) {
				String tmpName = destPath + "/" + f2.getName();
				tmpName = tmpName.replace("@" + token + "@", replacement);
				copyFiles(f2.toString(), tmpName);
			}
		} else{
			copy(srcPath, destPath);
		}
	}
	
	/**
	 * 文件拷贝
	 * 
	 * @param path1
	 *            要拷贝的文件
	 * @param path2
	 *            拷贝到这里
	 */
	public void copy(String path1, String path2) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {

			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					path1), "utf-8"));
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					path2), "utf-8"));

			String line = null;
			// readLine strips line endings and newLine writes the platform separator, so output
			// line endings follow the running system and every file ends with a separator; both
			// streams use UTF-8.
			while ((line = br.readLine()) != null) {
				line = line.replace("@" + token + "@", replacement);
				bw.write(line);
				bw.newLine();
			}

		} catch (Exception e) {
			// A failing file is logged and the walk goes on with the next one.
			log("[" + path1 + "]copyFiles file error3!", e, Project.MSG_ERR);
		}finally{
			if(null != bw) {
				try {
					bw.close();
				} catch (IOException e) {
					log("[" + path1 + "]copyFiles file error5!", e, Project.MSG_ERR);
				}
				bw = null;
			}
			if(null != br) {
				try {
					br.close();
				} catch (IOException e) {
					log("copyFiles file error7!", e, Project.MSG_ERR);
				}
				br = null;
			}
		}
	}
	
	public void deleteFile(String path){
		File f = new File(path);
		if(f.isDirectory()) {
			File[] children = f.listFiles();
			// Children are removed first because File.delete cannot remove a non-empty directory.
			for(File f2 : children) {
				deleteFile(f2.toString());
				f2.delete();
			}
		} else{
			f.delete();
		}
		f.delete();
	}

	public File getSrcDir() {
		return srcDir;
	}

	public void setSrcDir(File srcDir) {
		this.srcDir = srcDir;
	}

	public File getDestDir() {
		return destDir;
	}

	public void setDestDir(File destDir) {
		this.destDir = destDir;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}
	
	/**
	 * Runs the task directly, outside an Ant build file, with fixed settings.
	 */
	public static void main(String[] args) {
		RenameTask task = new RenameTask();
		task.setSrcDir(new File("C:\\User\\workspaces_demo_git\\template_bak\\template"));
		task.setDestDir(new File("C:\\User\\workspaces_demo_git\\template_bak\\projects"));
		task.setToken("__template__");
		task.setReplacement("test");
		task.execute();
	}
}
