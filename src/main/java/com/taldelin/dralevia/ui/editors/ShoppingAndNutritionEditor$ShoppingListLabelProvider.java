package com.taldelin.dralevia.ui.editors;

import com.taldelin.dralevia.core.model.ShoppingListItem;
import com.taldelin.dralevia.ui.plugin.PluginActivator;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ShoppingAndNutritionEditor$ShoppingListLabelProvider extends StyledCellLabelProvider {
	
	ShoppingAndNutritionEditor editor;
	
	public ShoppingAndNutritionEditor$ShoppingListLabelProvider(ShoppingAndNutritionEditor editor) {
		this.editor=editor;
	}


	/**
	 * Columns: 0 name, 1 measure, 2 best buy, 3 price, 4 have-it check box; headers and subheaders
	 * show only their name, in column 2 and in bold.
	 */
	@Override
	public void update(ViewerCell cell) {
		int columnIndex = cell.getColumnIndex();
        Object element = cell.getElement();
        
        Object obj=null;
        Image img=null;
        if(element instanceof ShoppingListItem){
        	obj=element;
        	if(columnIndex==4){
        		ShoppingListItem sli=(ShoppingListItem)obj;
        		if(!sli.isHeader() && !sli.isSubHeader()){
        			if(sli.isHaveit()){
        				img=PluginActivator.getDefault().getImage("check");
        			}
        			else
        				img=PluginActivator.getDefault().getImage("uncheck");
        		}
        	}
        }
        
        
        String text = "";
        if (obj instanceof ShoppingListItem) {
            ShoppingListItem person = (ShoppingListItem) obj;
            switch (columnIndex) {
            case 0:
                text = (!person.isHeader() && !person.isSubHeader())?person.getItemName():"";
                break;
            case 1:
                text = (!person.isHeader() && !person.isSubHeader())?person.getMeasure():"";
                break;
            case 2:
                text = (!person.isHeader() && !person.isSubHeader())?person.getBestBuy():person.getItemName();
                break;
            case 3:
                text = (!person.isHeader() && !person.isSubHeader())?person.getPrice():"";
                break;
            default:
                text = "";
                break;
            }
        }
        
        // Only sets an image when one was chosen, so header rows keep whatever image the cell had.
        if(img!=null)
        	cell.setImage(img);
        cell.setText(text);
        
        if (columnIndex==2 && obj instanceof ShoppingListItem){
        	if(((ShoppingListItem)obj).isHeader() || ((ShoppingListItem)obj).isSubHeader()){
        	
	        	// The bold font is built once from the table font and reused for every header
	        	// cell; the editor owns it and must dispose it.
	        	if (editor.fontData==null) {
	            	editor.fontData=editor.tableViewer.getTable().getFont().getFontData();
	            	
	            }
	            if (editor.boldFont==null) {
	            	FontData[] bold = ShoppingAndNutritionEditor.deriveFontData(editor.fontData,SWT.BOLD);
	            	editor.boldFont = new Font(Display.getCurrent(), bold);  
	            	editor.boldStyler=new ShoppingListLabelStyler(this);
	        	}
	            StyledString ss=new StyledString(text);
	    		ss.setStyle(0, ss.length(), editor.boldStyler);         
	    		cell.setStyleRanges(ss.getStyleRanges());
        	}
    		else{
    			// Style ranges are cleared for all other cells, because viewer cells are reused
    			// and would otherwise keep bold text.
    			cell.setStyleRanges(null);
    		}
        }
        else{
        	cell.setStyleRanges(null);
        }
	}
}
