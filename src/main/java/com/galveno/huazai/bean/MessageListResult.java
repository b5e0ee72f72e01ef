/*
 * Holds a reply listing works: a code, a message and a list of Work items, each with nested
 * Subject questions. The sample in the class comment shows how keys map to fields. All three
 * levels implement Serializable, so the whole tree can go through Java serialization. Unlike the
 * other replies here, which use ErrCode and ErrMsg, the top-level keys are lowercase code, msg and
 * data.
 */
package com.galveno.huazai.bean;

import java.io.Serializable;
import java.util.List;

public class MessageListResult implements Serializable {
    /**
     * code : 0
     * msg : 成功
     * data : [{"id":422,"workTitle":"学生1试阅读2020-05-21","score":9,"introduction":null,"isRead":null,"list":[{"subjectTitle":"美国华盛顿是哪个国家的首都？","teacherId":1434,"typeId":29,"analysis":"世界上没有美国这个国家","difficultyId":1,"answer":"A,B"},{"subjectTitle":"日本华盛顿是哪个国家的首都？","teacherId":1434,"typeId":29,"analysis":"世界上没有日本这个美国","difficultyId":1,"answer":"B"},{"subjectTitle":"美国华盛顿是哪个国家的首都？","teacherId":1434,"typeId":29,"analysis":"世界上没有美国这个国家","difficultyId":1,"answer":"A,B"}]}]
     */

    private int code;
    private String msg;
    /**
     * Null until set; each Work carries its own Subject list.
     */
    private List<Work> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Work> getData() {
        return data;
    }

    public void setData(List<Work> data) {
        this.data = data;
    }

    /**
     * Static and Serializable like Subject, so a Work can be built and serialized without an outer
     * object.
     */
    public static class Work implements Serializable {
        /**
         * id : 422
         * workTitle : 学生1试阅读2020-05-21
         * score : 9
         * introduction : null
         * isRead : null
         * list : [{"subjectTitle":"美国华盛顿是哪个国家的首都？","teacherId":1434,"typeId":29,"analysis":"世界上没有美国这个国家","difficultyId":1,"answer":"A,B"},{"subjectTitle":"日本华盛顿是哪个国家的首都？","teacherId":1434,"typeId":29,"analysis":"世界上没有日本这个美国","difficultyId":1,"answer":"B"},{"subjectTitle":"美国华盛顿是哪个国家的首都？","teacherId":1434,"typeId":29,"analysis":"世界上没有美国这个国家","difficultyId":1,"answer":"A,B"}]
         */

        private long id;
        private String workTitle;
        private int score;
        /**
         * Typed Object because the sample value is null, so any JSON type can land here. Check its
         * runtime type before casting.
         */
        private Object introduction;
        /**
         * A boxed Boolean, so null, as in the sample, stays distinct from false. Unboxing a null
         * getRead result throws.
         */
        private Boolean isRead;
        private List<Subject> list;


        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getWorkTitle() {
            return workTitle;
        }

        public void setWorkTitle(String workTitle) {
            this.workTitle = workTitle;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public Object getIntroduction() {
            return introduction;
        }

        public void setIntroduction(Object introduction) {
            this.introduction = introduction;
        }

        /**
         * The accessors are named getRead and setRead while the field keeps the name isRead.
         */
        public Boolean getRead() {
            return isRead;
        }

        public void setRead(Boolean read) {
            isRead = read;
        }

        public List<Subject> getList() {
            return list;
        }

        public void setList(List<Subject> list) {
            this.list = list;
        }

        public static class Subject implements Serializable {
            /**
             * subjectTitle : 美国华盛顿是哪个国家的首都？
             * teacherId : 1434
             * typeId : 29
             * analysis : 世界上没有美国这个国家
             * difficultyId : 1
             * answer : A,B
             */

            private String subjectTitle;
            /**
             * Ids are longs; in the sample they are teacherId 1434, typeId 29 and difficultyId 1.
             */
            private long teacherId;
            private long typeId;
            private String analysis;
            private long difficultyId;
            /**
             * One string that can hold several options joined by commas, as "A,B". Nothing in this
             * class splits it.
             */
            private String answer;

            public String getSubjectTitle() {
                return subjectTitle;
            }

            public void setSubjectTitle(String subjectTitle) {
                this.subjectTitle = subjectTitle;
            }

            public long getTeacherId() {
                return teacherId;
            }

            public void setTeacherId(long teacherId) {
                this.teacherId = teacherId;
            }

            public long getTypeId() {
                return typeId;
            }

            public void setTypeId(long typeId) {
                this.typeId = typeId;
            }

            public String getAnalysis() {
                return analysis;
            }

            public void setAnalysis(String analysis) {
                this.analysis = analysis;
            }

            public long getDifficultyId() {
                return difficultyId;
            }

            public void setDifficultyId(long difficultyId) {
                this.difficultyId = difficultyId;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }
        }
    }
}
