/*
 * A read-mostly user record: age is the only field with a setter. The getters return stored values
 * as they are, so getPhotos hands out the list itself and returns null when no photos were set.
 */
package me.rentanex.prince.model;

import java.io.Serializable;
import java.util.ArrayList;

import me.rentanex.prince.model.results.base.BaseResult;

/**
 * User returned by the server; sex is "male" or "female", status starts as "NEW".
 */
public class User extends BaseResult implements Serializable {
    private String id;
    private String name;
    private int age;
    private String sex;
    private boolean hot;
    private String status;
    private ArrayList<String> photos;
    private String distance;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Comparing against the constant first means a null sex gives false; any value other than
     * "male", including "Male", also gives false.
     */
    public boolean isMale() {
        return "male".equals(sex);
    }

    public boolean isHot() {
        return hot;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public String getDistance() {
        return distance;
    }
}
