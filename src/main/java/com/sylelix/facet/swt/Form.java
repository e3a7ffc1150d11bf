/*
 * Builds an SWT grid form for a bean class. The constructor reads each property's ControlInfo
 * metadata, keeps the properties marked for display in index order, and creates one row for each:
 * a title label, an input control, an optional button and an optional description label. Each
 * row's Binding comes from BindingFactory and is bound during construction. setBean then passes
 * the bean to every binding and hands it to a GenericSweller whose EventHander shares the same
 * EventWrapper. Lookup methods find a row by property name, while setData and setBackground apply
 * to all rows.
 */
package com.sylelix.facet.swt;

import com.sylelix.beans.EventWrapper;
import com.sylelix.beans.swell.EventHander;
import com.sylelix.beans.swell.GenericSweller;
import com.sylelix.facet.Binding;
import com.sylelix.facet.ControlInfo;
import com.sylelix.lang.ArrayUtil;
import com.sylelix.lang.Assert;
import com.sylelix.lang.LogFactory;
import com.sylelix.lang.SingletonClassLoader;
import com.sylelix.lang.reflect.BeanClass;
import com.sylelix.lang.reflect.BeanClassUtil;
import com.sylelix.lang.reflect.Property;
import com.sylelix.metadata.Attributes;
import com.sylelix.metadata.Repositories;
import com.sylelix.metadata.Repository;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

/**
 * A Composite whose children sit in a GridLayout, one row per displayed property; _components
 * holds the rows in the same order as the grid.
 */
public class Form extends Composite
{
    private static Log LOG = LogFactory.getLog(Form.class.getName());

    /**
     * Passed to each row's binding and to the EventHander, so all of them use the same wrapper.
     */
    private EventWrapper _wrapper = null;

    /**
     * Null only until the constructor body runs; after a failed construction it holds just the
     * rows built before the failure.
     */
    private Component[] _components = null;

    private Class _beanClass = null;

    /**
     * Stays null, like _sweller, when construction fails before the end of the constructor body;
     * setBean then skips swelling.
     */
    private EventHander _handler = null;

    private GenericSweller _sweller = null;

	/**
	 * True when at least one displayed property asks for a button. It must be set before addChild
	 * runs, because rows without a button read it to decide whether their control spans the extra
	 * column.
	 */
	private boolean _layButton = false;

    /**
     * Last bean accepted by setBean; reset to null when setBean gets null or the sweller is
     * missing.
     */
    private Object _bean = null;

    /**
     * Pairs of property type and verifier class. forVerify compares types by identity, so each
     * primitive and its wrapper need their own row.
     */
    private static final Class[][] VERIFIERS =
    { 
        { 
            byte.class, ByteVerifier.class 
        },
        { 
            Byte.class, ByteVerifier.class 
        },
        { 
            short.class, ShortVerifier.class 
        },
        { 
            Short.class, ShortVerifier.class 
        },
        { 
            int.class, IntegerVerifier.class 
        },
        { 
            Integer.class, IntegerVerifier.class 
        },
        { 
            long.class, LongVerifier.class 
        },
        { 
            Long.class, LongVerifier.class 
        },
        { 
            float.class, FloatVerifier.class 
        },
        { 
            Float.class, FloatVerifier.class 
        },
        { 
            double.class, DoubleVerifier.class 
        },
        { 
            Double.class, DoubleVerifier.class 
        },
        { 
            BigDecimal.class, BigDecimalVerifier.class 
        },
        { 
            BigInteger.class, BigIntegerVerifier.class 
        } 
    };

    /**
     * layDescription adds a description column, and a button column is added when any property
     * needs one. Failures anywhere in the body are logged, not thrown, which leaves a form with
     * fewer rows.
     */
    public Form(Composite parent, int style, Class beanClass, EventWrapper wrapper, boolean layDescription)
    {
        super(parent, style);
        _components = new Component[0];
        _beanClass = beanClass;
        _wrapper = wrapper;

        // Base columns are title and control, plus description when requested. For example,
        // layDescription true and one property with a button gives 3 + 1 = 4 columns.
        int numColumns = layDescription ? 3 : 2;
        boolean layButton = false;
        try
        {
            BeanClass bc = BeanClassUtil.getBeanClass(beanClass.getName());
            Repository rep = Repositories.getRepository(beanClass.getName());

            Metadata[] mds = new Metadata[0];
            for (Iterator it = bc.all(); it.hasNext();)
            {
                Property prop = (Property) it.next();
                Attributes as = rep.getPropertyAttributes(prop.getName());
                // Properties without attributes, or without a displayed ControlInfo, get no row.
                if (as == null)
                {
                    continue;
                }
                
                ControlInfo info = (ControlInfo) as.getAttribute(ControlInfo.class);
                if (info == null || !info.isDisplay())
                {
                    continue;
                }
                if (info.isHasButton())
                {
                    layButton = true;
                }

                Metadata md = new Metadata();
                md.property = prop;
                md.info = info;
                mds = (Metadata[]) ArrayUtil.addElement(mds, md, Metadata.class);
            }

            // Arrays.sort on objects is stable, so properties with equal index keep the order in
            // which bc.all() returned them.
            Arrays.sort(mds);
            if (layButton)
            {
                numColumns++;
            }
            // Stored before any addChild call, which reads it for column spanning.
            _layButton = layButton;

            GridLayout layout = new GridLayout();
            layout.numColumns = numColumns;
            layout.horizontalSpacing = 5;
            layout.verticalSpacing = 5;
            layout.marginHeight = 0;
            layout.marginWidth = 0;
            setLayout(layout);
            // _components is still the empty array here, so only the form itself changes; each
            // title label is set to white in addChild.
            setBackground(Colors.WHITE);
            setLayoutData(new GridData(GridData.FILL_BOTH));

            int len = mds.length;
            _components = new Component[len];
            for (int i = 0; i < len; i++)
            {
                // addChild creates the row's widgets in grid order, and binding follows at once,
                // so every stored row is already bound.
                _components[i] = addChild(mds[i].property, mds[i].info, layDescription);
                _components[i].binding.bind();
            }

            // The handler and sweller are created last, so any failure above leaves _sweller null.
            _handler = new EventHander(_beanClass.getName(), _wrapper);
            _sweller = new GenericSweller();
            _sweller.addHandler(_handler);
        }
        catch (Throwable t)
        {
            LOG.error("Create Form for Class:" + beanClass, t);
            // Counts the leading non-null entries. For example, if addChild throws for the third
            // of five rows, entries 0 and 1 are set, built becomes 2, and the array is cut to
            // those two. A failure before the array is sized leaves the empty array, so built
            // stays 0.
            int built = 0;
            while (built < _components.length && _components[built] != null)
            {
                built++;
            }
            Component[] done = new Component[built];
            System.arraycopy(_components, 0, done, 0, built);
            _components = done;
        }
    }

    /**
     * Every binding receives the bean, null included, before the null check. The result is
     * whatever the sweller returns for the bean, or null when there is nothing to swell.
     */
    public Object setBean(Object bean)
    {
        int len = _components.length;
        for (int i = 0; i < len; i++)
        {
            _components[i].binding.setBean(bean);
        }

        if (bean == null || _sweller == null)
        {
            _bean = null;
            return null;
        }
        // Accepts the form's bean class or any subclass.
        Assert.isTrue(_beanClass.isAssignableFrom(bean.getClass()), "The bean is not instanceof " + _beanClass);
        _bean = bean;
        return _sweller.swell(bean);
    }

    public Object getBean()
    {
        return _bean;
    }

    /**
     * Names of properties whose row has a button, in row order; an empty array when there are
     * none.
     */
    public String[] getPropertiesWithButton()
    {
        String[] names = new String[0];
        int len = _components.length;
        for (int i = 0; i < len; i++)
        {
            if (_components[i].button != null)
            {
                names = (String[]) ArrayUtil.addElement(names, _components[i].property.getName(), String.class);
            }
        }

        return names;
    }

    /**
     * Linear search by property name that returns the first matching row. Returns null when no row
     * matches or when that row has no button.
     */
    public Button getButton(String propName)
    {
        int len = _components.length;
        for (int i = 0; i < len; i++)
        {
            if (_components[i].property.getName().equals(propName))
            {
                return _components[i].button;
            }
        }
        return null;
    }

    /**
     * Returns the title label of the matching row, or null when no displayed property has that
     * name.
     */
    public Label getTitleLabel(String propName)
    {
        int len = _components.length;
        for (int i = 0; i < len; i++)
        {
            if (_components[i].property.getName().equals(propName))
            {
                return _components[i].title;
            }
        }
        return null;
    }

    /**
     * Also returns null when the form was built without description labels, since rows then leave
     * description unset.
     */
    public Label getDescriptionLabel(String propName)
    {
        int len = _components.length;
        for (int i = 0; i < len; i++)
        {
            if (_components[i].property.getName().equals(propName))
            {
                return _components[i].description;
            }
        }
        return null;
    }

    /**
     * Returns the input control itself, not the Border around it, so its parent may be a wrapper
     * rather than this form.
     */
    public Control getControl(String propName)
    {
        int len = _components.length;
        for (int i = 0; i < len; i++)
        {
            if (_components[i].property.getName().equals(propName))
            {
                return _components[i].contrl;
            }
        }
        return null;
    }

    /**
     * The returned binding is the one bound in the constructor and fed by setBean.
     */
    public Binding getBinding(String propName)
    {
        int len = _components.length;
        for (int i = 0; i < len; i++)
        {
            if (_components[i].property.getName().equals(propName))
            {
                return _components[i].binding;
            }
        }
        return null;
    }

    /**
     * Each row's control gets the same key and value before the form itself, so data set on the
     * form can also be read from any of its input controls.
     */
    public void setData(String key, Object value)
    {
        int len = _components.length;
        for (int i = 0; i < len; i++)
        {
            _components[i].contrl.setData(key, value);
        }
        super.setData(key, value);
    }

    /**
     * Only title labels follow the new color; controls and their borders keep their own
     * backgrounds.
     */
    public void setBackground(Color color)
    {
        super.setBackground(color);
        // Field initializers run after the superclass constructor, so a call arriving from there
        // sees _components still null.
        if (_components == null)
        {
            return;
        }

        int len = _components.length;
        for (int i = 0; i < len; i++)
        {
            _components[i].title.setBackground(color);
        }
    }

    /**
     * Builds one grid row. Creation order matters because GridLayout places children in the order
     * they were created, filling each row column by column: title, control, button, description.
     */
    private Component addChild(Property prop, ControlInfo info, boolean layDescription) throws ClassNotFoundException
    {
        Component component = new Component();
        String title = info.getTitle().getText(null);
        String descr = info.getTooltip().getText(null);

        component.property = prop;

        Label label = new Label(this, SWT.NULL);
        label.setText(title);
        label.setBackground(Colors.WHITE);
        component.title = label;

        Control ctl = null;
        // Each branch creates the control inside zero, one or two Border wrappers and gives the
        // layout data to whichever widget is the form's direct child. Unknown control names fall
        // through to the same bordered CLabel as "label".
        if ("label".equalsIgnoreCase(info.getControl()))
        {
            ctl = new CLabel(new Border(this, Colors.BLACK), SWT.FLAT | SWT.SINGLE);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            // When the form has a button column but this row has none, the control takes two cells
            // so the row still fills numColumns. With 4 columns, for example: title 1 + control 2
            // + description 1.
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
        }
        else if ("text".equalsIgnoreCase(info.getControl()))
        {
            // Text is wrapped twice, so the outer Border, two levels up, is the grid child.
            ctl = new Text(new Border(new Border(this, Colors.BLACK), Colors.WHITE, false), SWT.FLAT | SWT.SINGLE);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().getParent().setLayoutData(gd);
        }
        else if ("password".equalsIgnoreCase(info.getControl()))
        {
            // The same double-bordered Text as "text", with every typed character echoed as '*'.
            ctl = new Text(new Border(new Border(this, Colors.BLACK), Colors.WHITE, false), SWT.FLAT | SWT.SINGLE);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().getParent().setLayoutData(gd);
            ((Text) ctl).setEchoChar('*');
        }
        else if ("multi-text".equalsIgnoreCase(info.getControl()))
        {
            // Multi-line text and list controls fill both directions so they can grow vertically.
            ctl = new Text(new Border(this, Colors.GRAY), SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
            GridData gd = new GridData(GridData.FILL_BOTH);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
        }
        else if ("list".equalsIgnoreCase(info.getControl()))
        {
            ctl = new CList(new Border(this, Colors.GRAY), SWT.NULL);
            GridData gd = new GridData(GridData.FILL_BOTH);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
        }
        else if ("check".equalsIgnoreCase(info.getControl()))
        {
            // The check box is created directly on the form, so its own layout data is set rather
            // than a parent's.
            ctl = new Button(this, SWT.FLAT | SWT.CHECK);
            GridData gd = new GridData(1);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.setLayoutData(gd);
        }
        else if ("slider".equalsIgnoreCase(info.getControl()))
        {
            // Range and page step come from the ControlInfo scale settings; the same holds for the
            // Scale branch.
            ctl = new Slider(new Border(this, Colors.BLACK), SWT.HORIZONTAL);
            ((Slider) ctl).setMaximum(info.getScale().getMaximum());
            ((Slider) ctl).setMinimum(info.getScale().getMinimum());
            ((Slider) ctl).setPageIncrement(info.getScale().getExtent());
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
        }
        else if ("scale".equalsIgnoreCase(info.getControl()))
        {
            ctl = new Scale(new Border(this, Colors.BLACK), SWT.HORIZONTAL);
            ((Scale) ctl).setMaximum(info.getScale().getMaximum());
            ((Scale) ctl).setMinimum(info.getScale().getMinimum());
            ((Scale) ctl).setPageIncrement(info.getScale().getExtent());
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
        }
        else if ("combo".equalsIgnoreCase(info.getControl()))
        {
            // A read-only combo whose items are the option labels. The options object itself is
            // stored as the control's data, and the row is given a fixed height hint.
            ctl = new CCombo(new Border(this, Colors.BLACK), SWT.FLAT | SWT.READ_ONLY);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.heightHint = 18;
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
            ctl.setData(info.getOptionsGenerator().toOptions());
            ((CCombo) ctl).setItems(info.getOptionsGenerator().toOptions().labels());
            ((CCombo) ctl).setCursor(ctl.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        }
        else if ("table".equalsIgnoreCase(info.getControl()))
        {
            // The second setLayoutData replaces the first, so the span adjustment below is what
            // applies.
            ctl = new MapEditor(new Border(this, Colors.GRAY), SWT.NULL);
            ctl.getParent().setLayoutData(new GridData(GridData.FILL_BOTH));
            GridData gd = new GridData(GridData.FILL_BOTH);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
        }
        else if ("resource".equalsIgnoreCase(info.getControl()))
        {
            ctl = new CResource(new Border(this, Colors.BLACK), SWT.NULL);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
        }
        else if ("dyna".equalsIgnoreCase(info.getControl()))
        {
            // The dynamic control is given the property's declared type name.
            ctl = new CDyna(new Border(this, Colors.BLACK), SWT.NULL);
            ((CDyna) ctl).setBaseClassName(prop.getType().getQulifiedName());
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
        }
        else
        {
            ctl = new CLabel(new Border(this, Colors.BLACK), SWT.FLAT | SWT.SINGLE);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            if (!info.isHasButton() && _layButton)
            {
                gd.horizontalSpan = 2;
            }
            ctl.getParent().setLayoutData(gd);
        }
        component.contrl = ctl;

        // Attaching a verifier may throw ClassNotFoundException, which propagates to the
        // constructor's catch.
        forVerify(prop, info, ctl);

        // Colors built from ControlInfo values are released together with the control through
        // disposeWith.
        if (info.getBackground() != null)
        {
            Color color =
                new Color(null, info.getBackground().getRed(), info.getBackground().getGreen(), info.getBackground().getBlue());
            ctl.setBackground(color);
            disposeWith(ctl, color);
        }

        if (info.getForeground() != null)
        {
            Color color =
                new Color(null, info.getForeground().getRed(), info.getForeground().getGreen(), info.getForeground().getBlue());
            ctl.setForeground(color);
            disposeWith(ctl, color);
        }

        if (info.isHasButton())
        {
            // A push button on the form, placed in the button column right after the control.
            Button button = new Button(this, 8388617);
            // Falls back to "..." when no button title text is given.
            button.setText(info.getButtonTitle().getText(null) == null ? "..." : info.getButtonTitle().getText(null));
            button.setToolTipText(info.getButtonTooltip().getText(null));
            component.button = button;
        }

        // With descriptions on, the tooltip text goes into its own label in the last column, or an
        // empty string when missing. Otherwise it becomes the control's tooltip.
        if (layDescription)
        {
            component.description = new Label(this, SWT.NULL);
            component.description.setText(descr == null ? "" : descr);
            component.description.setBackground(Colors.WHITE);
        }
        else
        {
            ctl.setToolTipText(descr);
        }

        // The binding gets the control itself, the property, the shared wrapper, the editable flag
        // and the handler from ControlInfo.
        component.binding = BindingFactory.create(ctl, prop, _wrapper, info.isEditable(), info.getHandler());
        return component;
    }
    
    /**
     * Only the first VERIFIERS row whose type matches is used. For example, an Integer property
     * shown in a Text control gets an IntegerVerifier as its verify listener.
     */
    private void forVerify(Property prop, ControlInfo info, Control ctl) throws ClassNotFoundException
    {
        Class type = SingletonClassLoader.getInstance().loadClass(prop.getType().getQulifiedName());
        Verifier verifier = null;
        
        int len = VERIFIERS.length;
        for (int i = 0; i < len; i++)
        {
            if (type != VERIFIERS[i][0])
            {
                continue;
            }
            
            try
            {
                // If instantiation fails, the error is logged, the loop still stops, and no
                // verifier is attached.
                verifier = (Verifier) VERIFIERS[i][1].newInstance();
            }
            catch (Throwable t)
            {
                LOG.error("Create Verifier for property:" + prop.getName(), t);
            }
            break;
        }
        if (verifier == null)
        {
            return;
        }
        // Whether signed input is allowed comes from ControlInfo and is set before attaching.
        verifier.setAllowSigned(info.getSigned());
        // Only Text and CList controls receive a verifier; other control kinds get none.
        if (ctl instanceof Text)
        {
            ((Text) ctl).addVerifyListener(verifier);
        }
        else if (ctl instanceof CList)
        {
            ((CList) ctl).setInputValidator(verifier);
        }
    }

    /**
     * Ties the Color's lifetime to the control, since SWT colors are system resources that must be
     * disposed explicitly.
     */
    private static void disposeWith(Control ctl, final Color color)
    {
        ctl.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                color.dispose();
            }
        });
    }

    /**
     * Sort key for displayed properties; compareTo orders them by ascending ControlInfo index.
     */
    public class Metadata implements Comparable
    {
        private Property property;

        private ControlInfo info;

        public int compareTo(Object o)
        {
            // Example: indexes 3 and 1 give 2, so the first sorts after the second.
            return info.getIndex() - ((Metadata) o).info.getIndex();
        }
    }

    /**
     * One grid row. description is null without a description column, and button is null when the
     * property has no button.
     */
    private class Component
    {
        private Property property;

        private Label title;

        private Label description;

        private Control contrl;

        private Button button;

        private Binding binding;
    }
}
