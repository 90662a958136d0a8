/*
 * Describes a department and its sub-departments as a two-level tree. The outer object carries an
 * id, a name and a children list of ChildrenBean, and each child carries only its own id and name,
 * so nesting stops at one level.
 */
package com.rallefen.hmdoctor.consultation.bean;

import java.util.List;

public class SubjectBean {

    /**
     * busdeptId : 2
     * busdeptName : 儿科
     * children : [{"busdeptId":"c45343a8-8ef7-4fcf-b732-fc3eb36d8992","busdeptName":"精神科"},{"busdeptId":"65230a06-e71e-4282-a2c0-8a7a0bb3857f","busdeptName":"耳鼻"}]
     */

    private String busdeptId;
    private String busdeptName;
    /**
     * Null when the reply omits children, and an empty list when the department has none.
     */
    private List<ChildrenBean> children;

    public String getBusdeptId() {
        return busdeptId;
    }

    public void setBusdeptId(String busdeptId) {
        this.busdeptId = busdeptId;
    }

    public String getBusdeptName() {
        return busdeptName;
    }

    public void setBusdeptName(String busdeptName) {
        this.busdeptName = busdeptName;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    /**
     * Ids are Strings at both levels, so the sample's short numeric parent id and its long child
     * ids both fit.
     */
    public static class ChildrenBean {
        /**
         * busdeptId : c45343a8-8ef7-4fcf-b732-fc3eb36d8992
         * busdeptName : 精神科
         */

        private String busdeptId;
        private String busdeptName;

        public String getBusdeptId() {
            return busdeptId;
        }

        public void setBusdeptId(String busdeptId) {
            this.busdeptId = busdeptId;
        }

        public String getBusdeptName() {
            return busdeptName;
        }

        public void setBusdeptName(String busdeptName) {
            this.busdeptName = busdeptName;
        }
    }
}
