/*
 * Runs a job in three phases. It reads records through the Extractor, passes each record through
 * the enabled Converters in array order, then hands the collected output to the Loader. The fields
 * asked of the extractor and the fields given to the loader both come from the converter list. One
 * ContextImpl per run gives every converter call the extractor, loader, monitor, input and output
 * sets, the current record index and a shared attribute map.
 */
package com.sylelix.etl.transform;

import com.sylelix.etl.DataSet;
import com.sylelix.etl.Extractor;
import com.sylelix.etl.Loader;
import com.sylelix.etl.ProgressMonitor;
import com.sylelix.etl.Transformer;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.TimeUtil;

import java.util.HashMap;

public class GenericTransformer implements Transformer
{
  
  /**
   * Converters share one output map per record, in array order, so a later converter can read what
   * earlier ones put there.
   */
  private Converter[] converters;
  
  public Converter[] getConverters()
  {
    if(converters==null)converters = new Converter[0]; 
    return converters;
  }

  public void setConverters(Converter[] converters)
  {
    this.converters = converters;
  }

  public void transform(Extractor extractor, Loader loader, ProgressMonitor monitor)
  {
    final long start = System.currentTimeMillis();
    // Total progress moves 0, 33, 67, 100 through the read, convert and write phases; current
    // progress is a percentage within the phase.
    monitor.setCurrentExponent(0);
    monitor.setTotalExponent(0);
    final int len = converters==null?0:converters.length;
    // With no converters, neither the extractor nor the loader is called.
    if(len==0){
      monitor.setCurrentExponent(0);
      monitor.setTotalExponent(100);
      monitor.addMessage("没有定义任何转换操作，输出0条记录。");
      return;
    }
    monitor.addMessage("开始读取记录...");
    DataSet ds = null;
    try{
      ds = extractor.extract(inputFileds(),monitor); 
    }catch(RuntimeException e){
      monitor.addMessage(new StringBuffer("数据读取出错:").append(e.getLocalizedMessage()).toString());
      throw e;
    }
    monitor.setTotalExponent(33);
    final int count = ds.count();
    monitor.addMessage(new StringBuffer("数据读取完毕，共有").append(count).append("条记录").toString());
    monitor.setCurrentExponent(1);
    // With no input records, the loader is not called.
    if(count==0){
      monitor.setCurrentExponent(0);
      monitor.setTotalExponent(100);
      monitor.addMessage("输入0条记录，输出0条记录。");
      return;
    }
    monitor.addMessage("开始转换...");
    ContextImpl ctx = new ContextImpl();
    ctx.extractor = extractor;
    ctx.loader = loader;
    ctx.monitor = monitor;
    ctx.input = ds;
    ctx.output = new DataSet();
    int i,j;
    HashMap[] data = ds.getRecords();
    HashMap r;
    int failed = 0;
    // Each record gets a fresh output map, and position is set before the converters run so they
    // can read the current index.
    for(i=0;i<count;i++){
      r = new HashMap();
      ctx.position = i;
      try{
        for(j=0;j<len;j++){
          if(converters[j].isEnabled()) converters[j].convert(data[i],r,ctx);
        }
        ctx.output.add(r);
      }catch(Throwable t){
        failed++;
        monitor.addMessage(new StringBuffer("处理第").append(i+1).append("条记录出错：").append(t.toString()).toString());
      }
      // With 4 records, after the second (i=1) this is (2.0/4)*100 = 50.
      monitor.setCurrentExponent((int)((i+1.0)/count*100));
    }
    monitor.setTotalExponent(67);
    monitor.addMessage(new StringBuffer("转换结束, 成功").append(count-failed).append("条记录, 失败").append(failed).append("条记录").toString());
    monitor.addMessage("开始写入数据...");
    // Only records that converted without error reach the loader; load errors, like extract
    // errors, are logged and then rethrown.
    try{
      loader.load(ctx.output,outputFileds(),monitor);
    }catch(RuntimeException e){
      monitor.addMessage(new StringBuffer("写入数据出错:").append(e.getLocalizedMessage()).toString());
      throw e;
    }
    monitor.addMessage("写入数据结束");
    monitor.setTotalExponent(100);
    monitor.addMessage(new StringBuffer("处理结束, 用时: ").append(TimeUtil.spanToString(System.currentTimeMillis()-start)).toString());
  }
  
  /**
   * Takes enabled converters whose input type equals "字段" (case ignored) and passes each one's
   * input parameter to ArrayUtil.addElement, in converter order.
   */
  protected String[] inputFileds()
  {
    int i,len;
    len = this.converters==null?0:this.converters.length;
    String[] f = new String[0];
    for(i=0;i<len;i++){
      if("字段".equalsIgnoreCase(this.converters[i].getInputType()) 
            && this.converters[i].isEnabled()){
        f = (String[])ArrayUtil.addElement(f,this.converters[i].getInputParameter(),String.class);
      }
    }
    return f;
  }
  /**
   * Takes the output field of every enabled converter, whatever its input type, in converter
   * order.
   */
  protected String[] outputFileds()
  {
    int i,len;
    len = this.converters==null?0:this.converters.length;
    String[] f = new String[0];
    for(i=0;i<len;i++){
      if(this.converters[i].isEnabled()){
        f = (String[])ArrayUtil.addElement(f,this.converters[i].getOutputField(),String.class);
      }
    }
    return f;
  }  

  /**
   * Lives for one transform call. Its attribute map is made on first use and shared by all
   * records, so values set for one record stay visible for later ones.
   */
  private class ContextImpl implements Context
  {
    private ProgressMonitor monitor;
    private HashMap attrs;
    private int position = -1;
    private Extractor extractor;
    private Loader loader;
    private DataSet input,output;
    
    public Extractor getExtractor()
    {
      return this.extractor;
    }
    public DataSet getInput()
    {
      return this.input;
    }
    public Loader getLoader()
    {
      return this.loader;
    }
    public ProgressMonitor getMonitor()
    {
      return this.monitor;
    }
    public DataSet getOutput()
    {
      return this.output;
    }
    public int getPosition()
    {
      return this.position;
    }
    public Transformer getTransformer()
    {
      return GenericTransformer.this;
    }

    public Object getAttribute(String name)
    {
      Assert.notNull(name,"name");
      return attrs().get(name);
    }
    public void removeAttribute(String name)
    {
      Assert.notNull(name,"name");
      attrs().remove(name);
    }
    public void setAttribute(String name, Object value)
    {
      Assert.notNull(name,"name");
      attrs().put(name,value);
    }
    protected HashMap attrs()
    {
      if(this.attrs==null){
        this.attrs = new HashMap();
      }
      return this.attrs;
    }
    
  }
}
