package com.pelnovia.apps.md.controller;

import com.zaltaria.pelnovia.model.Account;
import com.zaltaria.pelnovia.model.AccountBook;
import com.pelnovia.apps.md.extensionapi.AccountEditor;
import com.pelnovia.apps.md.view.HomePageView;

import java.awt.Image;

/**
 * What the program offers its extensions. Main implements it and is handed to every
 * FeatureModule in setup.
 */
public interface FeatureModuleContext {

    /** The open account book, or null if none is open. */
    public AccountBook getCurrentAccountBook();

    /** The root account of the open book, or null if none is open. */
    public Account getRootAccount();

    /** The program's version, e.g. "2024". */
    public String getVersion();

    /** The program's build number, e.g. 5100. */
    public int getBuild();

    /** Shows or runs a URL: web links open in the browser, "pelnovia:" links run commands. */
    public void showURL(String url);

    /**
     * Adds a feature of the module that the user can invoke; invoking it calls the module's
     * invoke method with the given parameters.
     */
    public void registerFeature(FeatureModule module, String parameters, Image buttonImage, String buttonText);

    /** Adds a view of the module to the home page. */
    public void registerHomePageView(FeatureModule module, HomePageView view);

    /** Adds an editor of the module for accounts of the given type. */
    public void registerAccountEditor(FeatureModule module, int accountType, AccountEditor editor);

}
