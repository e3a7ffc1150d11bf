package com.sylelix.facet;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * 用于可视化显示的一些对象的数据集合（一般用于 Image 对象）
 */
public class ImageTransferable implements Transferable, ClipboardOwner {

    /**
     * Only image data is offered; isDataFlavorSupported compares against FLAVORS[0], so this entry
     * must stay imageFlavor.
     */
    private static final DataFlavor[] FLAVORS =  new DataFlavor[] {DataFlavor.imageFlavor};
    private Image _image;

    /**
     * ImageTransferable 构造函数
     *
     * @param image - 该 Transferable 对象中包含的图像
     */
    public ImageTransferable(Image image) {
        _image = image;
    }

    /**
     * 获得制定类型的存储数据
     *
     * @param flavor - 数据对象的描述格式
     *
     * @return 数据对象的描述格式所指示的数据
     *
     * @exception UnsupportedFlavorException 请求的数据描述格式不存在.
     * @exception IOException 由于其它 IO 问题无法读取对象数据
     */
    public Object getTransferData(DataFlavor flavor) throws
                                                            UnsupportedFlavorException,
                                                            IOException {
        // A flavor other than imageFlavor is rejected with UnsupportedFlavorException.
        if (isDataFlavorSupported(flavor)) {
            return _image;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /**
     * 获取某种格式的数据存储方式
     *
     * @return 数据存储的描述格式
     */
    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS;
    }

    /**
     * 查询指定类型的存储数据是否支持
     *
     * @param flavor - 指定类型的存储数据
     *
     * @return true 该类型的数据支持；false 该类型的数据不支持
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Uses DataFlavor.equals, which compares MIME type and representation class rather than
        // identity.
        return flavor.equals(FLAVORS[0]);
    }

    /**
     * 剪切板持有权更换时候的触发函数
     *
     * @param clipboard - 剪切板对象
     * @param contents - 待存储的对象数据
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
