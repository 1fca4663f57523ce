/*
 * Request body for saving a user's details: user id, grade, city, school, first name and last
 * name. General_info sets the first four, and the name setters stay available to other callers.
 */
package shivam.cvm.pinglearn.UserDetailsAPI;

public class UserDetailsRequest {
    private String userId;
    private String grade;
    private String city;
    private String school;
    private String firstName;
    private String lastName;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
