/*
 * Builds an options screen with three pop-up choices (key scheme, menu layout, starting
 * difficulty), each preselected from the string the shared game canvas currently holds. Read-only
 * text fields under the first two choices show help for the current selection, and
 * itemStateChanged refreshes them as the user changes it. OK copies all three selected labels back
 * into the canvas, asks it to save and returns the display to the canvas; Cancel returns without
 * touching the canvas.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

final class OptionForm extends Form implements CommandListener, ItemStateListener {

    private ChoiceGroup keyConfig;
    private TextField keyConfigEx;
    private ChoiceGroup menuConfig;
    private TextField menuConfigEx;
    private ChoiceGroup startLevel; 
    private Command okCommand;
    private Command cancelCommand;

    /**
     * This is read once, when the form is created, so the MIDlet constructor must have set
     * PlaneTankGame1.canvas before any OptionForm is built.
     */
    private PlaneTankCanvas canvas = PlaneTankGame1.canvas;
    
	OptionForm()
	{
	    super("Option");
	    
	    keyConfig = new ChoiceGroup("Key config:",
					Choice.POPUP);
	    append(keyConfig);
	    keyConfig.append("Number key 1",null);
	    keyConfig.append("Cursor key 1",null);
	    keyConfig.append("Cursor key 2",null);
	    keyConfig.append("Cursor key 3",null);
	    keyConfig.append("Cursor key 4",null);
	    // The canvas stores the label text itself, so the match is by exact string; if nothing
	    // matches, the pop-up keeps its first entry selected by default.
	    if(canvas.keyScheme.equals("Number key 1"))keyConfig.setSelectedIndex(0,true);
	    if(canvas.keyScheme.equals("Cursor key 1"))keyConfig.setSelectedIndex(1,true);
	    if(canvas.keyScheme.equals("Cursor key 2"))keyConfig.setSelectedIndex(2,true);
	    if(canvas.keyScheme.equals("Cursor key 3"))keyConfig.setSelectedIndex(3,true);
	    if(canvas.keyScheme.equals("Cursor key 4"))keyConfig.setSelectedIndex(4,true);

	    // Every help string passed to showKeyHelp must fit within 200 characters, or setString
	    // throws IllegalArgumentException.
	    keyConfigEx = new TextField("Key config Ex.","",200,TextField.NON_PREDICTIVE | TextField.SENSITIVE | TextField.UNEDITABLE);
	    append(keyConfigEx);
	    // itemStateChanged fires only on user edits, not on selections made in code, so the help
	    // text for the initial choice is filled in here.
	    showKeyHelp(keyConfig.getString(keyConfig.getSelectedIndex()));

	    menuConfig = new ChoiceGroup("Menu config:", Choice.POPUP);
	    append(menuConfig);
	    menuConfig.append("WX310SA",null);
	    menuConfig.append("Wireless Toolkit",null);
	    if(canvas.deviceName.equals("WX310SA"))menuConfig.setSelectedIndex(0,true);
	    if(canvas.deviceName.equals("Wireless Toolkit"))menuConfig.setSelectedIndex(1,true);
	    
	    menuConfigEx = new TextField("Menu config Ex.","",100,TextField.SENSITIVE | TextField.UNEDITABLE);
	    append(menuConfigEx);
	    showMenuHelp(menuConfig.getString(menuConfig.getSelectedIndex()));

	    startLevel = new ChoiceGroup("Start level config:",Choice.POPUP);
	    append(startLevel);
	    startLevel.append("Low",null);
	    startLevel.append("Mid",null);
	    startLevel.append("Hi",null);

	    if(canvas.difficulty.equals("Low"))startLevel.setSelectedIndex(0,true);
	    if(canvas.difficulty.equals("Mid"))startLevel.setSelectedIndex(1,true);
	    if(canvas.difficulty.equals("Hi"))startLevel.setSelectedIndex(2,true);

	    setItemStateListener(this);
	    okCommand = new Command( "OK", Command.OK, 0);
	    addCommand(okCommand);
	    cancelCommand = new Command( "Cancel", Command.CANCEL, 0);
	    addCommand(cancelCommand);
	    setCommandListener(this);
	    
	}

    public final void itemStateChanged(Item item) {
	// Only the two choices that have help text are handled; a change to the start level needs no
	// screen update.
	if(item == keyConfig) showKeyHelp(keyConfig.getString(keyConfig.getSelectedIndex()));
	else if(item == menuConfig) showMenuHelp(menuConfig.getString(menuConfig.getSelectedIndex()));
    }

    public final void commandAction(Command command,Displayable display) {
	if (command == okCommand)
	    {
		// The labels themselves are the values handed to the canvas, so they must stay identical
		// to the strings compared in the constructor.
		canvas.setKeyScheme(keyConfig.getString(keyConfig.getSelectedIndex()));
		canvas.setDevice(menuConfig.getString(menuConfig.getSelectedIndex()));
		canvas.setDifficulty(startLevel.getString(startLevel.getSelectedIndex()));
		// The settings are applied before saving so that the saved record reflects the new
		// choices.
		canvas.saveRecords();
		Display.getDisplay(PlaneTankGame1.midlet).setCurrent(canvas);
	    }
	// Cancel leaves the canvas unchanged, and any edits made on this form are dropped.
	if (command == cancelCommand) {
	    Display.getDisplay(PlaneTankGame1.midlet).setCurrent(canvas);
	}
    }
	
    private void showKeyHelp(String str)
    {
	// Clearing first means a label with no matching branch leaves the help field empty instead of
	// still showing the previous scheme.
	keyConfigEx.setString("");
	if(str.equals("Number key 1"))
	    keyConfigEx.setString("  ↑         ﾐｻｲﾙ\n←○→   下  爆弾  下\n  ↓         ﾐｻｲﾙ\n１２３   上  ﾐｻｲﾙ  上\n４５６   下  爆弾  下\n７８９   上  ﾐｻｲﾙ  上\n＊０＃（なし/ﾐｻｲﾙ&爆弾)");
	else if(str.equals("Cursor key 1"))
	    keyConfigEx.setString("  ↑           上\n←○→   爆弾 ﾐｻｲﾙ ﾐｻｲﾙ\n  ↓           下\n１２３    下   上   下\n４５６   爆弾 ﾐｻｲﾙ ﾐｻｲﾙ\n７８９    上   下   上\n＊０＃（なし/ﾐｻｲﾙ&爆弾）");
	else if(str.equals("Cursor key 2"))
	    keyConfigEx.setString("  ↑           上\r\n←○→   爆弾 爆弾 ﾐｻｲﾙ\r\n  ↓           下\r\n１２３    下   上   下\r\n４５６   爆弾 爆弾 ﾐｻｲﾙ\r\n７８９    上   下   上\r\n＊０＃（なし/ﾐｻｲﾙ&爆弾）");
	else if(str.equals("Cursor key 3"))
	    keyConfigEx.setString("  ↑           上\n←○→   ミサイル＆爆弾\n  ↓           下\n１２３    下   上   下\n４５６   ミサイル＆爆弾\n７８９    上   下   上\n＊０＃（なし/ﾐｻｲﾙ&爆弾）");
	else if(str.equals("Cursor key 4"))
	    keyConfigEx.setString("  ↑           上\n←○→ 爆弾 爆弾&ﾐｻｲﾙ ﾐｻｲﾙ\n  ↓          下\n１２３  下     上      下\n４５６ 爆弾 爆弾&ﾐｻｲﾙ ﾐｻｲﾙ\n７８９  上     下      上\n＊０＃（なし/ﾐｻｲﾙ&爆弾）");
    }

    private void showMenuHelp(String str)
    {
	// This follows the same clearing rule as showKeyHelp, and the text must fit the field's
	// 100-character limit.
	menuConfigEx.setString("");
	if(str.equals("WX310SA"))
	    menuConfigEx.setString("           1 Restart\n           2 Option\n           3 Exit\nPause      メニュー");
	else if(str.equals("Wireless Toolkit"))
	    menuConfigEx.setString("           1 Restart\n           2 Option\n           3 Exit\nPause      メニュー");
    }
}
