package com.taldelin.dralevia.core.service;

import java.util.List;

import com.taldelin.dralevia.core.model.Label;
import com.taldelin.dralevia.core.model.Menu;
import com.taldelin.dralevia.core.model.SyncOption;

/**
 * Menus (DESCRIPTOR rows of type MENU whose items are INGREDIENT rows with the menu as PARENT_ID)
 * and the menu planner labels (LABEL rows, PARENT_TYPE = the TYPE_INFO id they belong to).
 */
public interface MenuPlannerService {

    Long createLabel(Label label, SyncOption syncOption);

    Long createMenuImport(Menu menu);

    Long createMenuImport(Menu menu, SyncOption syncOption);

    void deleteLabel(Label label, SyncOption syncOption);

    void deleteLabel(Long labelId, SyncOption syncOption);

    void deleteMenu(Menu menu, SyncOption syncOption);

    Menu findMenuByName(String name);

    /**
     * parentType is the TYPE_INFO id the labels belong to, so each kind of owner has its own label
     * list.
     */
    List<Label> getAllLabel(long parentType);

    List<Menu> getAllMenu();

    List<Menu> getAllTempMenus();

    Label getLabel(Long id);

    Menu getMenu(Long id);

    int getMenuLabelMaxDisplayOrder();

    Long getMenuMaxId();

    Menu getTempMenu(Long id);

    void updateLabel(Label label, SyncOption syncOption);

    /**
     * Gives the label a different PARENT_TYPE, moving it to another owner's list.
     */
    void updateLabelParentType(long parentType, Label label, SyncOption syncOption);

    void updateMenu(Menu menu, SyncOption syncOption);

    /** Creates the menu when it has no id yet, else updates it; returns the stored menu. */
    Menu upsert(Menu menu, SyncOption syncOption);
}
