/*
 * Exports an array of beans as an in-memory DBF file. Only the first bean is introspected: its
 * bean class gives the Property readers and its qualified name selects the SQL entity class from
 * the mapping obtained through the locator, whose properties set the column order. One DBF field
 * is built per mapped property, then every bean is read, values are converted and measured, the
 * character columns are resized to fit, and the rows go to DBFWriter with GBK. Both beans and
 * sqlpmLocator must be set before toDBF is called.
 */
package com.sylelix.dbf;

import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.xdo.sql.Mapping;
import com.sylelix.xdo.sql.SQLEntityClass;
import com.sylelix.xdo.sql.SQLEntityProperty;
import com.sylelix.xdo.sql.SQLPersistenceManagerFactoryLocator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;

public class EntityArrayToDBF implements Serializable {


    private Object [] beans ;
    private SQLPersistenceManagerFactoryLocator sqlpmLocator ;

    public InputStream toDBF( ) throws Throwable {
        Assert.notEmpty( beans ,"beans" ) ;

        BeanClass bc = null ;
        // A SelfDescribed bean supplies its own description; any other bean is described by
        // looking up its runtime class name.
        if(beans[0] instanceof SelfDescribed){
            bc = ((SelfDescribed)beans[0]).introspect() ;
        }else{
            bc = BeanClassUtil.getBeanClass(beans[0].getClass().getName()) ;
        }
        Mapping mapping = sqlpmLocator.getSQLPersistenceManagerFactory().getMapping() ;
        SQLEntityClass ec = mapping.findEntityClassByClassName(bc.type().getQulifiedName()) ;
        // A bean class with no mapped entity fails here, and the message includes the qualified
        // name.
        Assert.isTrue( ec!=null ,"实体定义不存在：" + bc.type().getQulifiedName()) ;



        SQLEntityProperty[] props = (SQLEntityProperty[]) ec.getProperties() ;
        int cols = props.length ;
        int rows = beans.length ;

        //获取属性
        Property[] bps = new Property[cols] ;
        DBFField[] fields = new DBFField[cols];
        String [] names = new String[0] ;
        for(int i=0;i<cols;i++){
            bps[i] = bc.get(props[i].getPropertyName()) ;
            fields[i] = new DBFField() ;
            String title = props[i].getFieldName() ;
            // Field names are cut to 10 bytes in the platform default encoding, so "CUSTOMER_NAME"
            // becomes "CUSTOMER_N".
            title = title.getBytes().length>10?new String(title.getBytes(),0,10):title ;
            int k = 0 ;
            while (ArrayUtil.contains(names,title)){
                // On a clash, names of 9 or more bytes keep their first 8 bytes plus the counter,
                // others just get the counter appended; a second "CUSTOMER_N" becomes "CUSTOMER0",
                // and a third becomes "CUSTOMER1".
                title = title.getBytes().length>=9?new String(title.getBytes(),0,8)+ (k) :title + (k);
                k ++;
            }
            fields[i].setName(title);
            // names collects every chosen name so later columns are checked against all earlier
            // ones.
            names = (String[])ArrayUtil.addElement(names,title,String.class);
            // Only the primitives short, int and long map to N with 0 decimals and float and
            // double to N with 3 decimals; every other type, wrapper classes and dates included,
            // becomes a 254-wide C field written through toString.
            if(String.class.equals(props[i].getPropertyType())){
                fields[i].setDataType((byte) 'C');
                fields[i].setLength(254);
            }else if(short.class.equals(props[i].getPropertyType())){
                fields[i].setDataType((byte) 'N');
                fields[i].setLength(20);
                fields[i].setDecimalDigits(0);
            }else if(int.class.equals(props[i].getPropertyType())){
                fields[i].setDataType((byte) 'N');
                fields[i].setLength(20);
                fields[i].setDecimalDigits(0);
            }else if(long.class.equals(props[i].getPropertyType())){
                fields[i].setDataType((byte) 'N');
                fields[i].setLength(20);
                fields[i].setDecimalDigits(0);
            }else if(float.class.equals(props[i].getPropertyType())){
                fields[i].setDataType((byte) 'N');
                fields[i].setLength(20);
                fields[i].setDecimalDigits(3);
            }else if(double.class.equals(props[i].getPropertyType())){
                fields[i].setDataType((byte) 'N');
                fields[i].setLength(20);
                fields[i].setDecimalDigits(3);
            }else{
                fields[i].setDataType((byte) 'C');
                fields[i].setLength(254);
            }
        }


        //写入文件
        DBFWriter writer = new DBFWriter();  //创建一个DBFWriter实例
        writer.setCharacterSet("GBK");
        writer.setFields(fields);         //设置DBFWriter实例的字段

        ByteArrayOutputStream os = new ByteArrayOutputStream(200*1024) ;

        // Each width starts at 1, so a column whose values are all empty still gets a width of 1.
        int [] max = new int[cols] ;
        for(int j=0;j<cols;j++){
            max[j] = 1 ;
        }
        Object [][] data = new Object [rows][cols] ;
        for(int i=0;i<rows;i++){
            data[i] = new Object[cols] ;
            for(int j=0;j<cols;j++){
                Object obj = bps[j].read(beans[i]) ;
                String v = obj==null?"":obj.toString() ;
                if('N'==fields[j].getDataType()){
                    // A null property becomes the empty string, which an N column stores as 0.
                    data[i][j] =  new Double(v.length()==0?"0":v) ;
                    max[j] = 20 ;
                }else{
                    data[i][j] = v ;
                    // Width is counted in GBK bytes and capped at 254. Longer values are cut to
                    // at most 254 bytes without splitting a character.
                    byte[] gbk = v.getBytes("GBK") ;
                    if(gbk.length>max[j]){
                        max[j] = gbk.length ;
                        if(max[j]>254){
                            max[j] = 254 ;
                            String cut = new String(gbk,0,254,"GBK") ;
                            // When the 254-byte cut ends inside a two-byte character, decoding
                            // leaves a trailing U+FFFD, and that one character is dropped.
                            data[i][j] = cut.endsWith("\uFFFD")?cut.substring(0,cut.length()-1):cut ;
                        }
                    }
                }
            }
        }

        for(int j=0;j<cols;j++){
            // Widths are set only after every row has been measured; N columns end at 20, while C
            // columns take the widest value's GBK byte count, at most 254.
            fields[j].setLength( max[j] );
        }

        if (data != null) {
            for(int i=0 ; i< beans.length ;i++){
                writer.addRecord(data[i]);
            }
        }

        writer.write(os);   //调用DBFWriter实例的write()方法，写入OutputStream

        // The whole file is built in memory, and the returned stream reads a copy of those bytes.
        return new ByteArrayInputStream(os.toByteArray());
    }


    public Object[] getBeans() {
        return beans;
    }

    public void setBeans(Object[] beans) {
        this.beans = beans;
    }

    public SQLPersistenceManagerFactoryLocator getSqlpmLocator() {
        return sqlpmLocator;
    }

    public void setSqlpmLocator(SQLPersistenceManagerFactoryLocator sqlpmLocator) {
        this.sqlpmLocator = sqlpmLocator;
    }
}
