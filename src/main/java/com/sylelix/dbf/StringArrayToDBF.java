/*
 * Builds an in-memory DBF file of character columns from three arrays: names, widths and rows of
 * strings. toDBF checks that all three are set and agree in column count, creates one C field per
 * name with a unique short name, hands every row to DBFWriter with GBK, and returns the bytes as a
 * stream. The setters must be called before toDBF.
 */
package com.sylelix.dbf;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;

public class StringArrayToDBF implements Serializable {
    private String [] fieldNames ;
    private int[] fieldsLengths ;
    private String[][] data ;

    public InputStream toDBF() throws Throwable {
        Assert.notEmpty( fieldNames ,"fieldNames" ) ;
        Assert.notEmpty( fieldsLengths ,"fieldsLengths" ) ;
        Assert.notEmpty( data ,"data" ) ;

        Assert.isTrue( fieldNames.length==fieldsLengths.length,"字段名数组的长度和字段长度数组的长度不一致" ) ;
        // Only the first row's column count is compared with the field definitions; later rows are
        // not checked here.
        Assert.isTrue( fieldNames.length==data[0].length,"字段定义的数量和数据列的数量不一致" ) ;

        int cols = fieldNames.length ;
        int rows = data.length ;

        //定义字段
        DBFField[] fields = new DBFField[cols];
        String [] names = new String[0] ;
        for(int i=0;i<cols;i++){
            fields[i] = new DBFField() ;
            String title = fieldNames[i] ;
            // Names are cut to 5 characters, not bytes.
            title = title.length()>5?title.substring(0,5):title ;
            int k = 0 ;
            while (ArrayUtil.contains(names,title)){
                // On a clash, 5-character names keep 4 characters plus the counter; "AMOUNT" and
                // "AMOUNTS" both cut to "AMOUN", and the second becomes "AMOU0".
                title = title.length()>=5?title.substring(0,4)+ (k) :title + (k);
                k ++ ;
            }
            fields[i].setName(title);
            names = (String[]) ArrayUtil.addElement(names,title,String.class);
            fields[i].setDataType((byte) 'C');
            // A width of 0 is raised to 1, since a field needs at least one byte.
            fields[i].setLength(fieldsLengths[i]==0?1:fieldsLengths[i]);
        }


        //写入文件
        DBFWriter writer = new DBFWriter();  //创建一个DBFWriter实例
        writer.setCharacterSet("GBK");
        writer.setFields(fields);         //设置DBFWriter实例的字段

        ByteArrayOutputStream os = new ByteArrayOutputStream(200*1024) ;

        for(int i=0 ; i< rows ;i++){
            writer.addRecord(data[i]);
        }

        writer.write(os);   //调用DBFWriter实例的write()方法，写入OutputStream

        // The file exists only in memory, and the stream returned reads a copy of its bytes.
        return new ByteArrayInputStream(os.toByteArray());
    }

    public String[][] getData() {
        return data;
    }

    public void setData(String[][] data) {
        this.data = data;
    }

    public String[] getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public int[] getFieldsLengths() {
        return fieldsLengths;
    }

    public void setFieldsLengths(int[] fieldsLengths) {
        this.fieldsLengths = fieldsLengths;
    }


}
