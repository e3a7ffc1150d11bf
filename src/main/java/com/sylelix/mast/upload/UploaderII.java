/*
 * Follows the same parse, write and roll-back flow as Uploader, but a FileFactory supplies the
 * whole target File. Directory choice and name collisions are therefore up to the factory, and the
 * stored real name is just the File's name. A file factory must be set before upload; otherwise
 * Assert rejects the call. Form fields are skipped, and only file parts advance the index passed
 * to the factory.
 */
package com.sylelix.mast.upload;

import com.sylelix.io.FileUtil;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 文件上传器。使用Jakarta Commons FileUpload进行文件上传。
 * 
 */
public class UploaderII {

	/**
	 * Required, with no default, unlike Uploader's name factory.
	 */
	private FileFactory fileFactory;

	private long sizeMax = -1;

	/** 文件上传大小限制，-1为不限，0为不允许 */
	private long fileSizeMax = -1;

	private ProgressListener listener;

	/**
	 * 文件上载。上传的文件使用指定的FileFactory生成磁盘文件。
	 * 
	 * @param request
	 *            HttpServletRequest 带有附件的请求
	 * @return UploadedFile[] 上传的文件信息，如果未上传任何文件，则返回空数组，不为NULL
	 * @throws FileUploadException
	 *             参见FileUploadException说明。
	 */
	public UploadedFile[] upload(HttpServletRequest request)
			throws FileUploadException {
		Assert.notNull(request, "request");
		
		Assert.notNull(this.getFileFactory(), "this.getFileFactory()");

		UploadedFile[] files = new UploadedFile[0];

		//确保有存储目录
		FileUtil.makedirs(this.getFileFactory().create(-1, "temp/1.txt"));

		// Character Encoding
		String enc = request.getCharacterEncoding();
		if (enc == null || enc.length() == 0) {
			enc = "utf-8";
		}

		// Create a factory for disk-based file items
		DiskFileItemFactory factory = new DiskFileItemFactory();

		// Create a new file upload handler
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setHeaderEncoding(enc);
		upload.setSizeMax(this.getSizeMax());
		upload.setFileSizeMax(this.getFileSizeMax());

		// 设置进度
		upload.setProgressListener(this.getListener());

		List list = null;

		try {
			// Any parse failure, including an exceeded size limit, becomes a FileUploadException
			// carrying the request URL.
			list = upload.parseRequest(request);

		} catch (Throwable t) {
			throw new FileUploadException(request.getRequestURL().toString(), t);
		}
		if (list == null) {
			return files;
		}

		Iterator it = list.iterator();
		FileItem item;
		File file;
		String originName;
		String realName;
		UploadedFile uf;
		int index = 0;

		while (it.hasNext()) {
			item = (FileItem) it.next();

			if (item.isFormField()) {
				continue;
			}

			originName = new File(item.getName()).getName();
			// No existence check is made here; the factory is relied on to return a usable file
			// for each index.
			file = this.getFileFactory().create(index, originName);
			realName = file.getName();
			uf = new UploadedFile(originName, realName, file.getAbsolutePath());
			try {
				item.write(file);
			} catch (Throwable t) {
				// 尝试删除已经上传的所有文件
				int len = files.length;
				// Deletes only files written earlier in this call, ignoring errors so that the
				// original write failure is the one thrown.
				for (int i = 0; i < len; i++) {
					try {
						File f = new File(files[i].getRealPath());
						if (f.exists()) {
							f.delete();
						}
					} catch (Throwable e) {
					}
				}
				// 抛出异常
				FileUploadException fe = new FileUploadException(originName, t);
				// The failing file's record is attached so callers can tell which part could not
				// be written.
				fe.context().add("current", uf);
				throw fe;
			}

			// 添加到结果中
			files = (UploadedFile[]) ArrayUtil.addElement(files, uf,
					UploadedFile.class);
			index++;
		}
		return files;
	}

	public long getFileSizeMax() {
		return fileSizeMax;
	}

	public void setFileSizeMax(long fileSizeMax) {
		this.fileSizeMax = fileSizeMax;
	}

	public ProgressListener getListener() {
		return listener;
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public FileFactory getFileFactory() {
		return fileFactory;
	}

	public void setFileFactory(FileFactory fileFactory) {
		this.fileFactory = fileFactory;
	}

	public long getSizeMax() {
		// Any negative setting is reported as -1, which ServletFileUpload treats as no limit.
		if (sizeMax < 0) {
			return -1;
		}
		return sizeMax;
	}

	public void setSizeMax(long sizeMax) {
		this.sizeMax = sizeMax;
	}
	
}
