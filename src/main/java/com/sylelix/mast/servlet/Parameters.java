package com.sylelix.mast.servlet;

import com.sylelix.lang.Cleaner;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.converters.ConvertUtil;
import com.sylelix.lang.converters.Converter;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.lang.reflect.SelfDescribed;
import com.sylelix.lang.reflect.Type;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>class name:         Parameters
 * <p>class description:  HTTP请求提交的参数转换为指定的对象
 */
public class Parameters {
	/**
	 * <p>method name:       getBean
	 * <p>method description:返回HTTP请求提交的参数对应的一个对象
	 * <p>parameters:        request - HttpServletRequest
	 * <p>                    className - 指定的对象
	 * <p>return value:      对象
	 * <p>throws:            ParametersException - 异常
	 */
	public Object getBean(HttpServletRequest request,String className)
	throws ParametersException {
		return getBean(request,className,"");
	}
	/**
	 * <p>method name:       getBean
	 * <p>method description:返回HTTP请求提交的参数对应的一个对象
	 * <p>parameters:        request - HttpServletRequest
	 * <p>                    className - 指定的对象
	 * <p>                    prefix - 类型前缀
	 * <p>return value:      对象
	 * <p>throws:            ParametersException - 异常
	 */
	public Object getBean(HttpServletRequest request,String className,String prefix)
	throws ParametersException {
		try {
			BeanClass bc = BeanClassUtil.getBeanClass( className );
			Object bean = bc.newInstance();
			getBean(request,bean,bc,prefix);
			return bean;
		}
		catch(ParametersException th) {throw th;}
		catch(Throwable th) {throw new ParametersException(className,th);}
	}
	/**
	 * <p>method name:       getBean
	 * <p>method description:返回HTTP请求提交的参数对应的一个对象
	 * <p>parameters:        request - HttpServletRequest
	 * <p>                    bean - 对象
	 * <p>return value:      void
	 * <p>throws:            ParametersException - 异常
	 */
	public void getBean(HttpServletRequest request,Object bean) throws ParametersException {
		getBean(request,bean,"");
	}
	/**
	 * <p>method name:       getBean
	 * <p>method description:返回HTTP请求提交的参数对应的一个对象
	 * <p>parameters:        request - HttpServletRequest
	 * <p>                    bean - 对象
	 * <p>                    prefix - 类型前缀
	 * <p>return value:      void
	 * <p>throws:            ParametersException - 异常
	 */
	public void getBean(HttpServletRequest request,Object bean,String prefix)
	throws ParametersException {
		BeanClass bc = null;
		if(bean instanceof SelfDescribed) {
			bc = ((SelfDescribed)bean).introspect();
		}
		else {
			try {
				bc = BeanClassUtil.getBeanClass( bean.getClass().getName() );
			}
			catch(Throwable th) {throw new ParametersException(th);}
		}
		getBean(request,bean,bc,prefix);
	}
	/**
	 * <p>method name:       getBean
	 * <p>method description:返回HTTP请求提交的参数对应的一个对象
	 * <p>parameters:        request - HttpServletRequest
	 * <p>                    bean - 对象
	 * <p>                    bc - 对象类型描述
	 * <p>                    prefix - 类型前缀
	 * <p>return value:      void
	 * <p>throws:            ParametersException - 异常
	 */
	protected void getBean(HttpServletRequest request,Object bean,BeanClass bc,String prefix)
	throws ParametersException {
		if(prefix==null) prefix = "";
		Enumeration em = request.getParameterNames();
		ArrayList list = new ArrayList();
		while(em.hasMoreElements()) {
			list.add( em.nextElement() );
		}
		String name = null;
		try {
			Property[] props = bc.writable();
			int len = props.length;
			for(int i=0;i<len;i++) {
				name = prefix + props[i].getName();
				if(!list.contains(name)) continue;
				Type type = props[i].getType();
				if(type.getElement()==null) {
					Converter cvter = ConvertUtil.lookup( type.getQulifiedName() );
					if( cvter == null ) {
						props[i].write(bean
						,getBean(request,type.getQulifiedName(),name+"_")
						);
					}
					else {
						String value = request.getParameter(name);
						if( String.class.getName().equals(type.getQulifiedName()) )
							props[i].write( bean,value);
						else {
							if(value!=null && value.length()==0) value = null;
							props[i].write( bean , cvter.convert( null, value) );
						}
					}
				}
				else {
					Converter cvter = ConvertUtil.lookup( type.getQulifiedName() );
					if(cvter == null) continue;

					String[] values = request.getParameterValues(name);
					if(values == null){
						String value = request.getParameter(name);
						if(value != null) values = new String[]{value};
					}
					if(values == null)
						props[i].write( bean, null );
					else
						props[i].write( bean
							, cvter.convert(
								SingletonClassLoader.getInstance().loadClass(type.getQulifiedName())
							, values
						)
					);
				}
			}
		}
		catch(ParametersException th) {throw th;}
		catch(Throwable th) {throw new ParametersException(th);}
		finally{Cleaner.clean(list);}
	}
}
