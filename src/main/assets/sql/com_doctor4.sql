/* com_doctor4: no schema change in version 4 */
