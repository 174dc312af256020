/*
 * Builds one scene row (id, name, picture, type) from a database cursor or from given values.
 * Every cursor constructor reads columns by the fixed positions in the nested sce class. A cursor
 * must therefore be queried with SCENE_QUERY_COLUMNS or the same column order. Most constructors
 * move to the first row before reading, while the Cursor-only one reads the current row.
 */
package com.dalvevio.weswitch.network;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public final class SceneList {
    public int id;
    public String name;
    public String pic;
    public short type;
    /**
     * Only id, name and pic come from the first row. The name and pic parameters are ignored, and
     * type comes from sceneType. On an empty cursor every field keeps its default.
     */
    public SceneList(Cursor c,String name,String pic,short sceneType){
    	if(c.moveToFirst()){
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		this.name=c.getString(sce.SCENE_NAME_INDEX);
    		this.pic=c.getString(sce.SCENE_PIC_INDEX);
    		type=sceneType;
    	}
    }
    
    /**
     * All three strings are ignored: name and pic get fixed values and id stays 0.
     */
    public SceneList(String str1,String str2,String str3,short type){
    	name="changjing";
    	pic="0";
    	this.type=type;    	
    }
    /**
     * The extra parameters are unused; an empty cursor leaves id 0, name and pic null and type 0.
     */
    public SceneList(Cursor c,int num,String str){
    	if(c.moveToFirst()){
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		this.name=c.getString(sce.SCENE_NAME_INDEX);
    		this.pic=c.getString(sce.SCENE_PIC_INDEX);
    		type=c.getShort(sce.SCENE_TYPE_INDEX);
    	}
    }
    
    /**
     * Both branches do the same reads. When moveToFirst fails, they read at the cursor's current
     * position, so an empty cursor fails there instead of leaving defaults.
     */
    public SceneList(Cursor c,String str,int num){
    	if(c.moveToFirst()){
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		this.name=c.getString(sce.SCENE_NAME_INDEX);
    		this.pic=str;
    		type=c.getShort(sce.SCENE_TYPE_INDEX);
    	}else{
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		this.name=c.getString(sce.SCENE_NAME_INDEX);
    		this.pic=str;
    		type=c.getShort(sce.SCENE_TYPE_INDEX);
    	}
    }
    /**
     * Like the constructor above, except that name comes from the parameter and only id, pic and
     * type come from the cursor.
     */
    public SceneList(Cursor c,String name){
    	if(c.moveToFirst()){
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		this.name=name;
    		this.pic=c.getString(sce.SCENE_PIC_INDEX);
    		type=c.getShort(sce.SCENE_TYPE_INDEX);
    	}else{
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		this.name=name;
    		this.pic=c.getString(sce.SCENE_PIC_INDEX);
    		type=c.getShort(sce.SCENE_TYPE_INDEX);
    	}
    }
    
    public SceneList(Cursor c,int num1,int num2){
    	if(c.moveToFirst()){
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		name=c.getString(sce.SCENE_NAME_INDEX);
    		pic=c.getString(sce.SCENE_PIC_INDEX);
    		type=c.getShort(sce.SCENE_TYPE_INDEX);
    	}else{
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		this.name=c.getString(sce.SCENE_NAME_INDEX);
    		this.pic=c.getString(sce.SCENE_PIC_INDEX);
    		type=c.getShort(sce.SCENE_TYPE_INDEX);
    	}
    }
    public SceneList(Cursor c,int num){
    	if(c.moveToFirst()){
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		this.name=c.getString(sce.SCENE_NAME_INDEX);
    		this.pic=c.getString(sce.SCENE_PIC_INDEX);
    		type=c.getShort(sce.SCENE_TYPE_INDEX);
    	}
    }
    
    /**
     * No positioning is done, so the caller must already have moved the cursor to a valid row, for
     * example while iterating a query result.
     */
    public SceneList(Cursor c){
    		id=c.getInt(sce.SCENE_ID_INDEX);
    		this.name=c.getString(sce.SCENE_NAME_INDEX);
    		this.pic=c.getString(sce.SCENE_PIC_INDEX);
    		type=c.getShort(sce.SCENE_TYPE_INDEX);
    }
    
    public static class sce implements BaseColumns {
        public static final Uri CONTENT_SCENE_URI = Uri.parse(
                "content://com.dalvevio.weswitch.network/scenes");

        public static final String NAME = "name";
        public static final String PIC = "pic";
        public static final String TYPE="type";

        /**
         * Rows sort by pic first, then by name ascending.
         */
        public static final String DEFAULT_SORT_ORDER = "pic, name ASC";

        /**
         * This order must match the index constants below: _ID 0, name 1, pic 2, type 3.
         */
        static final String[] SCENE_QUERY_COLUMNS = new String[]{
                _ID, NAME, PIC, TYPE
        };

        public static final int SCENE_ID_INDEX = 0;
        public static final int SCENE_NAME_INDEX = 1;
        public static final int SCENE_PIC_INDEX = 2;
        public static final int SCENE_TYPE_INDEX=3;
    }
}
